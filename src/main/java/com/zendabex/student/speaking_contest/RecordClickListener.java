/*
 * Click handler for the record button of one sentence row. It holds that row's views, its Source
 * and its index, and later steps of the chain reach them through it. A click is accepted only when
 * nothing is already recording or playing. Each accepted click sets the evaluator's timeout and
 * audio path, puts the row into its recording state and plays the first bundled clip.
 * ReadyPlayerCompletionListener continues from there.
 */
package com.zendabex.student.speaking_contest;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.ui.ReciteTimer;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;

import java.io.IOException;

/**
 * One instance is created per row, and index identifies that row in the adapter's score maps and
 * results array.
 */
class RecordClickListener implements View.OnClickListener {
    final SpeakingContestDubbingAdapter adapter;
    final Source source;
    final ReciteTimer timer;
    final ImageView recordingIcon;
    final ImageView recordingHint;
    final ImageView recordButton;
    final ImageView playingIcon;
    final int index;
    final TextView scoreText;
    final TextView detailText;
    final TextView resultView;
    final TextView tipsView;

    RecordClickListener(SpeakingContestDubbingAdapter adapter, Source source, ReciteTimer timer, ImageView recordingIcon, ImageView recordingHint, ImageView recordButton, ImageView playingIcon, int index, TextView resultView, TextView scoreText, TextView detailText, TextView tipsView) {
        this.adapter = adapter;
        this.source = source;
        this.timer = timer;
        this.recordingIcon = recordingIcon;
        this.recordingHint = recordingHint;
        this.recordButton = recordButton;
        this.playingIcon = playingIcon;
        this.index = index;
        this.resultView = resultView;
        this.scoreText = scoreText;
        this.detailText = detailText;
        this.tipsView = tipsView;
    }

    @Override
    public void onClick(View view) {
        // Any playback of an earlier recording stops on every click, even one the guard below
        // ignores.
        adapter.recordPlayer.stop();
        // The video volume is restored only when originalVolume is non-zero.
        if (adapter.originalVolume != 0) {
            adapter.video.setVolume(adapter.originalVolume);
        }
        // isOriginalPlaying stays true from an accepted click until the final result or an error
        // clears it, so repeated taps during the sequence are ignored.
        if (!adapter.isOriginalPlaying
                && !adapter.sentencePlayer.isPlaying()
                && !adapter.demoPlayer.isPlaying()
                ) {
            // Without audio permission the click ends here, before any state is changed.
            if (!PermissionUtils.audio(adapter.activity)) return;
            // The speech timeout is the sentence's own duration, which
            // StartRecordingCompletionListener also uses for the timer.
            adapter.evaluator.setParameter("speech_timeout", "" + source.getDuration());
            // Every attempt records into this one temp.wav, which EvaluationResultListener copies
            // to a per-index file only on success.
            adapter.evaluator.setParameter("ise_audio_path", Constants.getDubbingPcmPath(adapter.mContext) + "/temp.wav");
            adapter.isOriginalPlaying = true;
            // The adapter takes this row's timer as its current one.
            adapter.timer = timer;
            timer.setVisibility(View.VISIBLE);
            adapter.video.seekTo(0);
            adapter.video.pause();
            recordingIcon.setVisibility(View.VISIBLE);
            recordingHint.setVisibility(View.VISIBLE);
            // isRecording stays true until onResult or onError clears it.
            adapter.isRecording = true;
            MyBitmapUtils.display(recordButton, R.mipmap.dubbing_play_record);
            try {
                adapter.sentencePlayer.reset();
                adapter.sentencePlayer.setDataSource(adapter.activity, Uri.parse("android.resource://" + adapter.activity.getPackageName() + "/2131689478"));
                adapter.sentencePlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The completion listener is attached before start() so the chain continues when the
            // clip ends.
            adapter.sentencePlayer.setOnCompletionListener(new ReadyPlayerCompletionListener(this));
            adapter.sentencePlayer.start();
        }
    }
}
