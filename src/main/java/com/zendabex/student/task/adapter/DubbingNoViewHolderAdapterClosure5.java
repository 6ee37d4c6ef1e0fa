/*
 * Handles the record button of one dubbing sentence row. After an audio permission check it logs a
 * click event, configures the adapter's shared speech evaluator, switches the row to its recording
 * look, locks list scrolling and stops both players, then starts evaluating the row's subtitle 100
 * ms later. The nested listener moves the row through speech start, speech end and result, with
 * audio always written first to a fixed temp WAV. On a usable final result it scores the attempt,
 * stores history and XML, copies the temp WAV to the per-sentence file, updates the row and the
 * adapter's score tables, and may open a guide. The adapter's isRecording, isOnPause, clickStop
 * and guideDialog fields are shared with the rest of the adapter.
 */
package com.zendabex.student.task.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.ui.CanStopListView;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is built per row with that row's views and subtitle; every change it makes beyond
 * those views is made on the adapter.
 */
class DubbingNoViewHolderAdapterClosure5 implements View.OnClickListener {
    /**
     * position is the row index: it indexes adapter.results and is part of every file name and
     * history key written below.
     */
    DubbingNoViewHolderAdapter adapter;
    int position;
    WaveLineView voiceView;
    TextView voiceViewText;
    ViewGroup buttonRl;
    ViewGroup parent;
    ImageView startVideo;
    ImageView playRecord;
    DubbingBean.Result lrc;
    TextView tip;
    ViewGroup scoreLl;
    TextView score;
    TextView playRecordText;
    WordClickTextView content;

    DubbingNoViewHolderAdapterClosure5(DubbingNoViewHolderAdapter dubbingNoViewHolderAdapter,
                               int position, WaveLineView voiceView, TextView voiceViewText, ViewGroup buttonRl, ViewGroup parent, ImageView startVideo,
                               ImageView playRecord, DubbingBean.Result lrc, TextView tip, ViewGroup scoreLl, TextView score, TextView playRecordText,
                               WordClickTextView content) {
        this.adapter = dubbingNoViewHolderAdapter;
        this.position = position;
        this.voiceView = voiceView;
        this.voiceViewText = voiceViewText;
        this.buttonRl = buttonRl;
        this.parent = parent;
        this.startVideo = startVideo;
        this.playRecord = playRecord;
        this.lrc = lrc;
        this.tip = tip;
        this.scoreLl = scoreLl;
        this.score = score;
        this.playRecordText = playRecordText;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        // Without audio permission the click does nothing, so no parameter, file name or UI state
        // changes.
        if (!PermissionUtils.audio(adapter.context)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", "record");
        CollectorUtils.OnEvent(adapter.context,"follow_up_click", map);

        // The evaluator belongs to the adapter, so each click sets every parameter again instead
        // of relying on what an earlier row left behind.
        adapter.evaluator.setParameter("category", "read_sentence");
        // The timeout is one and a half times the video's duration, passed as a string; a duration
        // of 4000 gives "6000.0".
        adapter.evaluator.setParameter("speech_timeout", 1.5 * adapter.myVideoView.getDuration() + "");
        adapter.evaluator.setParameter("vad_bos", "2000");
        adapter.evaluator.setParameter("vad_eos", "2000");

        // Every attempt records to the same temp.wav, which is copied to a per-sentence file only
        // after a scored final result, so a failed attempt leaves earlier saved recordings
        // untouched.
        adapter.evaluator.setParameter("ise_audio_path", Constants.getPcmPath(adapter.context) + "/temp.wav");
        // Homework names also carry messageId; for example courseId 7, messageId 3, page 2 and
        // position 4 give 7_3_dubbing_2_4.wav, against 7_dubbing_2_4.wav outside homework.
        if (adapter.isHomework) {
            adapter.fileName = Constants.getHomeworkPcmPath(adapter.context) + "/" + adapter.courseId + "_" + adapter.messageId + "_dubbing_" + adapter.page + "_" + position + ".wav";
        } else {
            adapter.fileName = Constants.getPcmPath(adapter.context, true) + "/" + adapter.courseId + "_" + "dubbing_" + adapter.page + "_" + position + ".wav";
        }

        voiceView.setVisibility(View.VISIBLE);
        voiceViewText.setVisibility(View.VISIBLE);
        buttonRl.setVisibility(View.INVISIBLE);

        // isRecording and the scroll lock stay set until one of the callbacks below clears them.
        adapter.isRecording = true;
        ((CanStopListView) parent).setCanScroll(false);
        // The video and the record-playback player are both stopped and their icons reset to the
        // idle images before recording begins.
        adapter.myVideoView.pause();
        MyBitmapUtils.display(startVideo, R.mipmap.dubbing_play_original_sound);
        MyBitmapUtils.display(playRecord, R.mipmap.dubbing_play_record);

        adapter.mediaPlayer.stop();

        // Evaluation starts on the adapter's handler 100 ms after the row has switched to its
        // recording state.
        adapter.handler.postDelayed(new DubbingNoViewHolderAdapterClosure5x1(this) {
            @Override
            public void run() {
                voiceView.setMoveSpeed(180);
                // The row's subtitle is the reference text that the spoken sentence is scored
                // against.
                adapter.evaluator.startEvaluating(lrc.getSubtitle(), null, new DubbingNoViewHolderAdapterClosure5x1x1(this) {
                    @Override
                    public void onResult(EvaluatorResult evaluatorResult, boolean b) {
                        LoadingDialog.dismissLoading();
                        // If the adapter was paused while this result was pending, the row returns
                        // to its idle buttons and the result is dropped without scoring or saving
                        // anything.
                        if (adapter.isOnPause) {
                            buttonRl.setVisibility(View.VISIBLE);
                            voiceView.setVisibility(View.GONE);
                            voiceViewText.setVisibility(View.GONE);
                            adapter.isRecording = false;
                            ((CanStopListView) parent).setCanScroll(true);
                            return;
                        }
                        // A non-final result (b false) only clears the recording flag and unlocks
                        // scrolling; all scoring waits for the final one.
                        adapter.isRecording = false;
                        ((CanStopListView) parent).setCanScroll(true);

                        if (b) {
                            adapter.clickStop = false;
                            adapter.isRecorded = true;
                            voiceView.setMoveSpeed(180);
                            voiceView.setVolume(0);
                            voiceView.stopAnim();
                            voiceView.setVisibility(View.GONE);
                            voiceViewText.setVisibility(View.GONE);
                            buttonRl.setVisibility(View.VISIBLE);

                            String result = evaluatorResult.getResultString();
                            Result res = adapter.resultParser.parse(result);
                            // A parsed score is accepted only between 0.05 and 5; outside that
                            // range the attempt is reported as wrong content and nothing is saved.
                            if (res.total_score < 0.05 || res.total_score > 5) {
                                ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_content_error));
                            } else {
                                // A nonzero except_info means the engine flagged the attempt: each
                                // listed code shows its own message and sends an evaluator_error
                                // event carrying the code, any other code shows the generic error
                                // and sends no event, and in every case nothing is saved.
                                if (!res.except_info.equals("0")) {
                                    Map<String, Object> map = new HashMap<>();
                                    switch (res.except_info) {
                                        case "28673":
                                            map.put("code", "28673");
                                            ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_no_voice));
                                            break;
                                        case "28676":
                                            map.put("code", "28676");
                                            ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_content_error));
                                            break;
                                        case "28680":
                                            map.put("code", "28680");
                                            ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_noise_oversize));
                                            break;
                                        case "28690":
                                            map.put("code", "28690");
                                            ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_error));
                                            break;
                                        default:
                                            ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_error));
                                            break;
                                    }
                                    if (!map.isEmpty()) {
                                        CollectorUtils.OnEvent(adapter.context, "evaluator_error", map);
                                    }
                                    return;
                                }

                                // The recording must exist at the path given as ise_audio_path
                                // before anything is stored, because every copy below reads from
                                // it.
                                File temp = new File(Constants.getPcmPath(adapter.context) + "/temp.wav");
                                if (!temp.exists()) {
                                    ToastUtils.show(adapter.context, adapter.context.getString(R.string.record_error));
                                    return;
                                }

                                KHScoreUtils.KHScoreBean bean = KHScoreUtils.fix(adapter.context, res);
                                // The 0 to 5 score is scaled to 100 and truncated to an int, so
                                // 4.5 becomes 90.
                                int totalScore = (int) (res.total_score * 20);

                                // Outside homework the latest result simply overwrites the stored
                                // history and XML for this page and position.
                                if (!adapter.isHomework) {
                                    PracticeHistoryUtils.addHistory(
                                            adapter.context,
                                            adapter.courseId,
                                            adapter.userId,
                                            "_" + "dubbing_" + adapter.page,
                                            position + "",
                                            result);
                                    FileUtils.stringSaveFile(result, Constants.getXmlPath(adapter.context, true), adapter.courseId + "_" + "dubbing_" + adapter.page + "_" + position + ".xml");
                                } else {
                                    // keep the best-scoring recording of this homework sentence
                                    File bestFileTemp = new File(Constants.getHomeworkPcmPath(adapter.context) + "/" + adapter.courseId + "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page + "_" + position + ".wav");
                                    // A stored best is replaced only when the new scaled score is
                                    // strictly higher, so an equal score keeps the earlier
                                    // recording; with no stored best, the current attempt becomes
                                    // the best.
                                    if (!TextUtils.isEmpty(PracticeHistoryUtils.queryHistory(adapter.context,
                                            adapter.courseId,
                                            adapter.userId,
                                            "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page,
                                            position + ""))) {
                                        Result hisRes = adapter.resultParser.parse(PracticeHistoryUtils.queryHistory(adapter.context,
                                                adapter.courseId,
                                                adapter.userId,
                                                "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page,
                                                position + ""));
                                        // The stored result goes through the same fix call as the
                                        // new one before its scaled score is compared.
                                        KHScoreUtils.fix(adapter.context, hisRes);
                                        if (totalScore > (int) (hisRes.total_score * 20)) {
                                            FileUtils.copyFile(temp, bestFileTemp);
                                            PracticeHistoryUtils.addHistory(
                                                    adapter.context,
                                                    adapter.courseId,
                                                    adapter.userId,
                                                    "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page,
                                                    position + "",
                                                    result);
                                            FileUtils.stringSaveFile(result, Constants.getHomeworkXmlPath(adapter.context), adapter.courseId + "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page + "_" + position + ".xml");
                                        }
                                    } else {
                                        FileUtils.copyFile(temp, bestFileTemp);
                                        PracticeHistoryUtils.addHistory(
                                                adapter.context,
                                                adapter.courseId,
                                                adapter.userId,
                                                "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page,
                                                position + "",
                                                result);
                                        FileUtils.stringSaveFile(result, Constants.getHomeworkXmlPath(adapter.context), adapter.courseId + "_" + adapter.messageId + "_best_" + "dubbing_" + adapter.page + "_" + position + ".xml");
                                    }
                                    // Besides the best attempt, homework always stores the latest
                                    // result under a key without _best_.
                                    PracticeHistoryUtils.addHistory(
                                            adapter.context,
                                            adapter.courseId,
                                            adapter.userId,
                                            "_" + adapter.messageId + "_" + "dubbing_" + adapter.page,
                                            position + "",
                                            result);
                                    FileUtils.stringSaveFile(result, Constants.getHomeworkXmlPath(adapter.context), adapter.courseId + "_" + adapter.messageId + "_" + "dubbing_" + adapter.page + "_" + position + ".xml");
                                }
                                // The copy goes to the fileName chosen at click time, so the row's
                                // playback file holds the latest scored attempt.
                                FileUtils.copyFile(temp, new File(adapter.fileName));
                                // position serves both as a string map key and as an array index,
                                // so it must lie within the bounds of results.
                                adapter.khOptTypes.put(position + "", bean);
                                adapter.results[position] = res;
                                HomeworkUtils.showTips(tip, res, false);

                                scoreLl.setVisibility(View.VISIBLE);
                                score.setText(totalScore + "");
                                adapter.scores.put(position + "", totalScore);
                                // Once the adapter's score map has at least as many entries as
                                // there are data rows, the submit button switches to its active
                                // background; rescoring a row reuses its key and does not add an
                                // entry.
                                if (adapter.getScoreMap().size() >= adapter.datas.size()) {
                                    adapter.submit.setBackgroundResource(R.mipmap.dubbing_submit);
                                }

                                voiceView.setVisibility(View.GONE);
                                voiceViewText.setVisibility(View.GONE);
                                playRecord.setVisibility(View.VISIBLE);
                                playRecordText.setVisibility(View.VISIBLE);

                                adapter.isRecording = false;
                                ((CanStopListView) parent).setCanScroll(true);

                                // The word view gets the saved recording's path and the result,
                                // then setSpan applies the result to the content text.
                                HomeworkUtils.setWordClickInfo(content, res, adapter.fileName);
                                adapter.setSpan(position, res, content, true);

                                GuideEarPhoneDialog dialog = new GuideEarPhoneDialog(adapter.context);
                                // The earphone dialog is handed the scaled score; whether it
                                // appears is decided inside showNoisyDialog.
                                HomeworkUtils.showNoisyDialog(dialog, totalScore, 1);

                                // At most one guide opens per result: the record-playback guide
                                // when no guide dialog exists yet and it is still needed,
                                // otherwise the word dictionary guide when some word was
                                // pronounced badly and that guide is still needed.
                                if (adapter.guideDialog == null && GuideUtils.needGuide(adapter.context, "dubbing_record")) {
                                    List<GuideBean> guideBeanList = new ArrayList<>();
                                    int[] location = new int[2];
                                    // The guide image is placed from the play-record button's
                                    // screen location, shifted 54 left and 38 up and sized 563 by
                                    // 470, each value scaled by AutoUtils.
                                    playRecord.getLocationOnScreen(location);
                                    guideBeanList.add(new GuideBean(R.mipmap.guide_dubbing_play_record,
                                            location[0] - AutoUtils.getPercentWidthSize(54), location[1] - AutoUtils.getPercentHeightSize(38),
                                            AutoUtils.getPercentWidthSize(563), AutoUtils.getPercentHeightSize(470)));
                                    adapter.guideDialog = new GuideDialog(adapter.context, guideBeanList);
                                    // The dismiss listener receives this result along with the
                                    // listener.
                                    adapter.guideDialog.setOnDismissListener(new DubbingNoViewHolderAdapterClosure5x1x1x1(this, res));
                                    adapter.guideDialog.setFullScreen(false);
                                    adapter.guideDialog.show();
                                } else if (HomeworkUtils.hasBadWordPronunciation(res) && GuideUtils.needGuide(adapter.context, "word_dictionary")) {
                                    adapter.showWordDictionaryGuide();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(adapter.context, "评分出错：" + speechError.getErrorDescription() + speechError.getErrorCode());

                        buttonRl.setVisibility(View.VISIBLE);

                        voiceView.stopAnim();
                        voiceView.setVisibility(View.GONE);
                        voiceViewText.setVisibility(View.GONE);

                        adapter.isRecording = false;
                        ((CanStopListView) parent).setCanScroll(true);
                        adapter.clickStop = false;

                        IflytekUtils.uploadError(adapter.context, "跟读", adapter.evaluator.getParameter("category"), speechError);
                    }

                    @Override
                    public void onBeginOfSpeech() {
                        voiceView.startAnim();
                        adapter.waveLineView = voiceView;
                        adapter.button_parent = buttonRl;
                    }

                    @Override
                    public void onEndOfSpeech() {
                        LoadingDialog.showLoadingWithText(adapter.context, "正在打分...");
                        voiceView.stopAnim();
                        voiceView.setVisibility(View.GONE);
                        voiceViewText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onVolumeChanged(int i, byte[] bytes) {
                        voiceView.setVolume(i * 3 + 20);
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                });
            }
        }, 100);
    }
}
