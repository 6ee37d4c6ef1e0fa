/*
 * Resets the record button to the play-record icon when the recording finishes, reaching the
 * button through the chain of listener fields that ends at clickListener.recordButton.
 */
package com.zendabex.student.speaking_contest;

import android.media.MediaPlayer;

import com.zendabex.student.R;
import com.zendabex.student.utils.MyBitmapUtils;

class RecordCompletionListener implements MediaPlayer.OnCompletionListener {
    final EvaluationResultListener evaluationListener;

    RecordCompletionListener(EvaluationResultListener listener) {
        super();
        evaluationListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        MyBitmapUtils.display(evaluationListener.evaluateRunnable.startRecordingListener.readyListener.clickListener.recordButton, R.mipmap.dubbing_play_record);
    }
}
