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
        evaluationListener.outer.outer.outer.outer.outer.originalVolume = evaluationListener.outer.outer.outer.outer.outer.video.getVolume();
        evaluationListener.outer.outer.outer.outer.outer.video.setVolume(0.F);
        evaluationListener.outer.outer.outer.outer.outer.video.seekTo(0);
        evaluationListener.outer.outer.outer.outer.outer.video.start();
        evaluationListener.outer.outer.outer.outer.outer.recordPlayer.start();
        evaluationListener.outer.outer.outer.outer.outer.video.hideBigPlay();
        MyBitmapUtils.display(evaluationListener.outer.outer.outer.outer.playRecordView, R.mipmap.dubbing_stop_record);
        LogUtils.e("录音真实时间:" + evaluationListener.outer.outer.outer.outer.outer.recordPlayer.getDuration());
    }
}
