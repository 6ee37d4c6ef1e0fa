/*
 * Wraps a SimpleExoPlayer obtained from ExoUtil and adds callbacks for the duration, for the first
 * real preparation, for play/pause requests and for the end of playback, plus an optional rewind
 * at the end. Each prepare overload resets isFirst and prepared, sets loop, and hands a media
 * source built by ExoUtil to the player; the raw-resource overloads first turn a resource id into
 * a Uri. The event listener registered in the constructor then reads these flags on each tracks
 * change and on the ended state. Listeners are read when events arrive, so one set after prepare
 * can miss events that were already delivered.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public class MyExoPlayer {
    Context context;
    SimpleExoPlayer player;
    /**
     * True from each prepare until the first onTracksChanged; that first tracks change never
     * triggers onPrepare.
     */
    public boolean isFirst = true;
    OnPlayerEndListener listener;
    OnPrepareListener onPrepareListener;
    OnGetDurationSuccess onGetDurationSuccess;
    OnSetPlayWhenReadyListener onSetPlayWhenReadyListener;
    /**
     * Guards onPrepare so it fires at most once per prepare call; each prepare resets it to false.
     */
    boolean prepared;
    /**
     * Set by every prepare call; when true, reaching the end rewinds to position 0.
     */
    private boolean loop;
    /**
     * Only consulted when loop is true: true lets playback run again after the rewind, false
     * pauses at the start.
     */
    private boolean needLoop = false;
    String currentPath = "";

    public MyExoPlayer(Context context) {
        this.context = context;
        // Every other method delegates to this one instance, so nothing here works after release.
        player = ExoUtil.getSimpleExoPlayer(context);

        player.addListener(new ExoPlayer.EventListener() {//获取播放并监听

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }


            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // The duration is reported on every tracks change, not just once, and may be
                // ExoPlayer's unset-time value if the length is not known yet.
                if (onGetDurationSuccess != null) {
                    onGetDurationSuccess.onGetDurationSuccess(player.getDuration());
                }
                // Example after prepare: the first call only clears isFirst; the second call, with
                // a listener set and prepared false, fires onPrepare and sets prepared; later
                // calls do nothing until the next prepare. With no listener at that point,
                // prepared stays false, so a listener set later fires on the next tracks change.
                if (!isFirst) {
                    if (onPrepareListener != null) {
                        if (!prepared) {
                            onPrepareListener.onPrepare();
                            prepared = true;
                        }
                    }
                }

                isFirst = false;
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                //当前状态为结束
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    // The end listener runs before the rewind, so it still sees the player in its
                    // ended position.
                    if (listener != null) {
                        listener.onEnd();
                    }

                    if (loop) {
                        seekTo(0);

                        // After seekTo(0) playWhenReady is still true, so without this pause the
                        // player would start playing again from the beginning.
                        if (!needLoop) {
                            pause();
                        }
                    }
                }


            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Playback errors are only printed; no callback reaches the caller.
                error.printStackTrace();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


    }

    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }


    public long getDuration() {
        return player.getDuration();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public float getVolume() {
        return player.getVolume();
    }

    public boolean isNeedLoop() {
        return needLoop;
    }

    /**
     * Reports the requested play state, not actual progress: it is true while buffering and stays
     * false after pause or stop.
     */
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    /**
     * Notifies the listener after changing the player, whereas start notifies before.
     */
    public void pause() {
        player.setPlayWhenReady(false);
        if (onSetPlayWhenReadyListener != null) {
            onSetPlayWhenReadyListener.OnSetPlayWhenReadyListener(false);
        }
    }

    /**
     * A failure while parsing the path or preparing is printed and swallowed, leaving the player
     * as it was.
     */
    public void prepare(String path, boolean loop) {
        try {
            prepare(Uri.parse(path), loop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        player.release();
    }

    /**
     * The int position in milliseconds is widened to the long the player expects.
     */
    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    public void setOnGetDurationSuccess(OnGetDurationSuccess onGetDurationSuccess) {
        this.onGetDurationSuccess = onGetDurationSuccess;
    }

    public void setOnPlayerEndListener(OnPlayerEndListener listener) {
        this.listener = listener;
    }

    public void setOnPrepareListener(OnPrepareListener onPrepareListener) {
        this.onPrepareListener = onPrepareListener;
    }

    public void setOnSetPlayWhenReadyListener(OnSetPlayWhenReadyListener onSetPlayWhenReadyListener) {
        this.onSetPlayWhenReadyListener = onSetPlayWhenReadyListener;
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public void start() {
        if (onSetPlayWhenReadyListener != null) {
            onSetPlayWhenReadyListener.OnSetPlayWhenReadyListener(true);
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Unlike pause, this does not notify onSetPlayWhenReadyListener.
     */
    public void stop() {
        player.setPlayWhenReady(false);
        player.stop();
    }

    public void prepare(String path) {
        try {

            // Delegates to prepare(Uri), so this overload always turns loop on.
            prepare(Uri.parse(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepare(Uri uri) {
        isFirst = true;
        prepared = false;
        // Playback from this overload always rewinds at the end; use prepare(Uri, boolean) to
        // choose.
        loop = true;
        player.prepare(ExoUtil.getMediaSource(context, uri, false));
    }

    public void prepare(Uri uri, boolean loop) {
        isFirst = true;
        prepared = false;
        this.loop = loop;
        player.prepare(ExoUtil.getMediaSource(context, uri, false));
    }

    public void prepare(int rawId) {
        // The data source is opened only to obtain its Uri; an open failure is only printed before
        // the Uri is read.
        RawResourceDataSource rawDataSource = new RawResourceDataSource(context);
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(rawId));
        try {
            rawDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        Uri uri = rawDataSource.getUri();
        // Goes through prepare(Uri), so loop is forced on here too.
        prepare(uri);
    }

    public void prepare(int rawId, boolean loop) {
        RawResourceDataSource rawDataSource = new RawResourceDataSource(context);
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(rawId));
        try {
            rawDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        Uri uri = rawDataSource.getUri();
        // Same resolution as prepare(int), but the caller chooses loop.
        prepare(uri, loop);
    }

    public interface OnGetDurationSuccess {
        /**
         * Receives the value of player.getDuration() in milliseconds.
         */
        void onGetDurationSuccess(long count);
    }

    public interface OnPlayerEndListener {
        void onEnd();
    }

    public interface OnPrepareListener {
        void onPrepare();
    }

    public interface OnSetPlayWhenReadyListener {
        /**
         * Called by start with true and by pause with false.
         */
        void OnSetPlayWhenReadyListener(boolean playWhenReady);
    }
}
