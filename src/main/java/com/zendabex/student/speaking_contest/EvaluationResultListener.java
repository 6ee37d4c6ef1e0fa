/*
 * Handles the evaluator's callbacks for one recorded sentence, at the end of the chain
 * RecordClickListener, ReadyPlayerCompletionListener, StartRecordingCompletionListener,
 * EvaluateRunnable. It reaches the row's views and the shared adapter state through that chain of
 * back-references. On the final result it resets the recording UI, restores the music volume saved
 * before recording, and either shows an error message or stores the score, the audio and the
 * result XML, then prepares playback. On an error it does the same reset and reports the error.
 * Clearing isOriginalPlaying in both paths is what lets RecordClickListener accept the next click.
 */
package com.zendabex.student.speaking_contest;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;

import java.io.File;

/**
 * Each instance serves a single evaluation, because it captures the row index and views of the
 * click that started it.
 */
class EvaluationResultListener implements EvaluatorListener {
    final EvaluateRunnable evaluateRunnable;

    EvaluationResultListener(EvaluateRunnable evaluateRunnable) {
        this.evaluateRunnable = evaluateRunnable;
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {

    }

    @Override
    public void onBeginOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {
        // This loading dialog stays up until onResult or onError dismisses it.
        LoadingDialog.showLoadingWithText(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.mContext, "正在打分...");
    }

    @Override
    public void onResult(EvaluatorResult evaluatorResult, boolean end) {
        // The dialog is dismissed on every result callback, including partial ones, but all other
        // work waits for the final one.
        LoadingDialog.dismissLoading();
        if (end) {
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.isRecording = false;
            LogUtils.e("currentVolume:" + evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.savedVolume);
            // Restores the music stream to the level StartRecordingCompletionListener saved before
            // muting it, so it must run after that save.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.savedVolume, 0);
            evaluateRunnable.startRecordingListener.readyListener.clickListener.timer.stop();
            evaluateRunnable.startRecordingListener.readyListener.clickListener.timer.setVisibility(View.GONE);
            // The timer is stopped, hidden and re-initialised so that the next recording starts
            // from a fresh state.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.timer.init();
            evaluateRunnable.startRecordingListener.readyListener.clickListener.recordingIcon.setVisibility(View.GONE);
            evaluateRunnable.startRecordingListener.readyListener.clickListener.playingIcon.setVisibility(View.GONE);
            evaluateRunnable.startRecordingListener.readyListener.clickListener.recordingHint.setVisibility(View.GONE);
            // Clearing this flag lets the row's record button start a new attempt, whichever way
            // this result ends.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.isOriginalPlaying = false;
            // The raw result string is parsed once, and that parsed Result then drives the error
            // check, the score and the on-screen details.
            Result result = evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.resultParser.parse(evaluatorResult.getResultString());
            // A non-"0" except_info means the attempt is rejected. A message is chosen by code,
            // and nothing is saved or scored.
            if (!result.except_info.equals("0")) {
                switch (result.except_info) {
                    case "28673":
                        ToastUtils.show(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity.getString(R.string.record_no_voice));
                        break;
                    case "28676":
                        ToastUtils.show(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, "再表演得像一点吧！");
                        break;
                    case "28680":
                        ToastUtils.show(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity.getString(R.string.record_noise_oversize));
                        break;
                    case "28690":
                        ToastUtils.show(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity.getString(R.string.record_error));
                        break;
                    // Any unlisted code shows the same generic record_error message as 28690.
                    default:
                        ToastUtils.show(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity.getString(R.string.record_error));
                        break;
                }
                // Returning here leaves earlier saved files, scores and the results entry for this
                // index unchanged.
                return;
            }
            // The evaluator writes every attempt to the shared temp.wav set in
            // RecordClickListener, so this copy keeps it as a per-dubbing, per-index file; for
            // dubbingId 7 and index 2 the name is speaking_contest_dubbing_7_2.wav.
            FileUtils.copyFile(
                    new File(Constants.getDubbingPcmPath(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity)
                            + "/temp.wav"),
                    new File(Constants.getDubbingPcmPath(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.mContext)
                            + "/speaking_contest_dubbing_" + evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.dubbingId + "_" + evaluateRunnable.startRecordingListener.readyListener.clickListener.index + ".wav"));
            // Both maps and the results array are keyed by row index, so re-recording a sentence
            // overwrites its earlier entry instead of adding one.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.scoreBeans.put("" + evaluateRunnable.startRecordingListener.readyListener.clickListener.index, KHScoreUtils.fix(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, result));
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.results[evaluateRunnable.startRecordingListener.readyListener.clickListener.index] = result;
            // commit() writes the tag synchronously before the history entries are added.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.tagConfig.edit().putString(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.dubbingId, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.tagMd5).commit();
            // Records this attempt in the practice history and marks the dubbing for upload,
            // tagging both with the "speaking_contest_dubbing" type.
            PracticeHistoryUtils.addHistory(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.dubbingId, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.userId, "speaking_contest_dubbing", "" + evaluateRunnable.startRecordingListener.readyListener.clickListener.index, evaluatorResult.getResultString());
            PracticeHistoryUtils.setNeedUpload(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.dubbingId, "speaking_contest_dubbing", true, "");
            // The result XML is saved under the same dubbingId and index naming as the audio copy.
            FileUtils.stringSaveFile(
                    evaluatorResult.getResultString(),
                    Constants.getDubbingXmlsPath(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity),
                    "speaking_contest_dubbing_" + evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.dubbingId + "_" + evaluateRunnable.startRecordingListener.readyListener.clickListener.index + ".xml");

            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.isDone = true;
            // Loads the copied audio into recordPlayer for playback. Any failure here is only
            // printed, so the steps below still run even if the player did not prepare.
            try {
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.reset();
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.setDataSource(
                        Constants.getDubbingPcmPath(evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.mContext) + "/speaking_contest_dubbing_" + evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.dubbingId + "_" + evaluateRunnable.startRecordingListener.readyListener.clickListener.index + ".wav");
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.setOnPreparedListener(new RecordPreparedListener(this));
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }

            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.recordPlayer.setOnCompletionListener(new RecordCompletionListener(this));
            // Marks this row's button as the adapter's current record button and shows it,
            // together with the result view.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.currentRecordButton = evaluateRunnable.startRecordingListener.readyListener.clickListener.recordButton;
            evaluateRunnable.startRecordingListener.readyListener.clickListener.recordButton.setVisibility(View.VISIBLE);
            evaluateRunnable.startRecordingListener.readyListener.clickListener.resultView.setVisibility(View.VISIBLE);
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.bindResult(
                    evaluateRunnable.startRecordingListener.readyListener.clickListener.index,
                    result,
                    evaluateRunnable.startRecordingListener.readyListener.clickListener.scoreText,
                    evaluateRunnable.startRecordingListener.readyListener.clickListener.detailText,
                    true);
            // The total score is scaled by 20, so a total_score of 4.5 is stored as 90.0.
            evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.scoreMap.put("" + evaluateRunnable.startRecordingListener.readyListener.clickListener.index, result.total_score * 20.0F);
            // The submit button changes its background once there is a score for at least as many
            // indices as there are items; with 5 items, that happens on the fifth distinct index.
            if (evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.scoreMap.size() >= evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.mDatas.size()) {
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.submitButton.setBackgroundResource(R.mipmap.dubbing_submit);
            }
            // The tips view is filled from the same parsed Result.
            HomeworkUtils.showTips(evaluateRunnable.startRecordingListener.readyListener.clickListener.tipsView, result, false);
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        // The error path mirrors the reset done in onResult, without touching scores or files.
        evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.isOriginalPlaying = false;
        LoadingDialog.dismissLoading();
        evaluateRunnable.startRecordingListener.readyListener.clickListener.timer.stop();
        evaluateRunnable.startRecordingListener.readyListener.clickListener.timer.setVisibility(View.GONE);
        evaluateRunnable.startRecordingListener.readyListener.clickListener.recordingHint.setVisibility(View.GONE);
        evaluateRunnable.startRecordingListener.readyListener.clickListener.playingIcon.setVisibility(View.GONE);
        evaluateRunnable.startRecordingListener.readyListener.clickListener.recordingIcon.setVisibility(View.GONE);
        // The toast shows the error description followed directly by its numeric code.
        ToastUtils.show(
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity,
                "评分出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
        // The saved volume is restored here too, so an error does not leave the music stream
        // muted.
        evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.savedVolume, 0);

        evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.isRecording = false;
        // The error is reported along with the evaluator's current category parameter.
        IflytekUtils.uploadError(
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.activity,
                "配音",
                evaluateRunnable.startRecordingListener.readyListener.clickListener.adapter.evaluator.getParameter("category"),
                speechError);
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
}
