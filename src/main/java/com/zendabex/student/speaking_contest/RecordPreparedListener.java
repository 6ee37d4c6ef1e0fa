/*
 * Starts a prepared recording together with the video. It saves the video's volume into the
 * adapter, mutes and rewinds the video, and then starts both, so the recording is heard over a
 * silent picture. It also hides the big play overlay, shows the stop icon and logs the recording's
 * duration.
 */
package com.zendabex.student.speaking_contest;

import android.media.MediaPlayer;

import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;

class RecordPreparedListener implements MediaPlayer.OnPreparedListener {
    final EvaluationResultListener evaluationListener;

    RecordPreparedListener(EvaluationResultListener listener) {
        super();
        evaluationListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The volume must be saved before the mute on the next line. Otherwise originalVolume
        // would hold 0, and the adapter's restore checks, which skip 0, would leave the video
        // silent.
        evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.originalVolume = evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.video.getVolume();
        evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.video.setVolume(0.F);
        evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.video.seekTo(0);
        evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.video.start();
        evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.start();
        evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.video.hideBigPlay();
        MyBitmapUtils.display(evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.recordButton, R.mipmap.dubbing_stop_record);
        LogUtils.e("录音真实时间:" + evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.getDuration());
    }
}
