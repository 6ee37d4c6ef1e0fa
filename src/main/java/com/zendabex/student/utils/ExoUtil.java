/*
 * Factory helpers for ExoPlayer. Two build a media source for a single progressive file at a URI,
 * and two build a SimpleExoPlayer with an adaptive track selector, optionally with a
 * caller-supplied LoadControl. Each call makes its own DefaultBandwidthMeter, so the meter feeding
 * a data source is never the one held by a player built here.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoUtil {
    /**
     * Always wraps the source in LoopingMediaSource, so playback repeats without end; the
     * three-argument overload can play the file once instead.
     */
    public static MediaSource getMediaSource(Context context, Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // ProgressiveMediaSource reads plain container files, not adaptive streaming manifests.
        return new LoopingMediaSource(new ProgressiveMediaSource.Factory(
                dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri)));
    }

    public static SimpleExoPlayer getSimpleExoPlayer(Context context){
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        //1.创建一个默认的 TrackSelector
        DefaultTrackSelector trackSelectionFilter = new DefaultTrackSelector(trackSelectionFactory);
        //2.创建播放器
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelectionFilter)
                .setBandwidthMeter(bandwidthMeter).build();
        return exoPlayer;
    }

    /**
     * Builds the same player as the one-argument overload, but buffering follows the given
     * LoadControl instead of the default.
     */
    public static SimpleExoPlayer getSimpleExoPlayer(Context context,LoadControl loadControl){
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        //1.创建一个默认的 TrackSelector
        DefaultTrackSelector trackSelectionFilter = new DefaultTrackSelector(trackSelectionFactory);
        //2.创建播放器
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelectionFilter)
                .setBandwidthMeter(bandwidthMeter).setLoadControl(loadControl).build();
        return exoPlayer;
    }

    public static MediaSource getMediaSource(Context context, Uri uri, boolean loop) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // A loop value of true gives the same source as the two-argument overload; false plays the
        // file once.
        if(loop)
            return new LoopingMediaSource(new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri)));
        else
            return new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
    }
}
