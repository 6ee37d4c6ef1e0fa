/*
 * Final step before recording. It saves and then mutes the music stream volume, restarts the video
 * from the beginning and starts the row's timer. It then posts an EvaluateRunnable to the
 * adapter's handler. EvaluationResultListener later restores the volume from savedVolume, so the
 * save must come before the mute.
 */
package com.zendabex.student.speaking_contest;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.zendabex.student.utils.LogUtils;

class StartRecordingCompletionListener implements MediaPlayer.OnCompletionListener {
    final ReadyPlayerCompletionListener readyListener;

    StartRecordingCompletionListener(ReadyPlayerCompletionListener readyListener) {
        this.readyListener = readyListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.e("goPlayer  setOnCompletionListener");
        readyListener.clickListener.playingIcon.setVisibility(View.GONE);
        readyListener.clickListener.recordingIcon.setVisibility(View.GONE);
        // Saving the current level first is required, because both result paths restore exactly
        // this value.
        readyListener.clickListener.adapter.savedVolume = readyListener.clickListener.adapter.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        readyListener.clickListener.adapter.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        readyListener.clickListener.adapter.video.seekTo(0);
        readyListener.clickListener.adapter.video.start();
        readyListener.clickListener.adapter.video.hideBigPlay();
        // The timer runs 120 units longer than the sentence duration, so a duration of 3000 gives
        // 3120.
        int recordDuration = readyListener.clickListener.source.getDuration() + 120;
        readyListener.clickListener.timer.beginTimer(recordDuration);
        LogUtils.e("开始录音" + System.currentTimeMillis());
        // The evaluator starts 100 ms after the video starts, on the adapter's handler rather than
        // inside this callback.
        readyListener.clickListener.adapter.handler.postDelayed(new EvaluateRunnable(this), 100);
    }
}
