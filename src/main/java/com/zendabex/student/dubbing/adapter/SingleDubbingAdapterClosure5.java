/*
 * Runs one record-and-score attempt for a single dubbing item when its record control is tapped.
 * The tap plays a ready cue and then a go cue, each started from the completion callback of the
 * one before. After the go cue it mutes the music stream, restarts the video from zero, starts the
 * countdown and, 100 ms later, starts the speech evaluator on the item's subtitle. The flags,
 * players, evaluator and score maps all live on the shared SingleDubbingAdapter, so the evaluator
 * callbacks must clear isEvaluating before another attempt can start. A final result is either
 * rejected with a message or saved as audio, XML and history and then shown on the item's views.
 */
package com.zendabex.student.dubbing.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.bean.Source;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.ui.ReciteTimer;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Click handler for one list item; it holds that item's views so the nested callbacks can update
 * them after the adapter has moved on to other rows.
 */
class SingleDubbingAdapterClosure5 implements View.OnClickListener {
    /**
     * Shared owner of the players, evaluator, flags and per-position score maps; every instance of
     * this handler reads and writes the same adapter state.
     */
    final SingleDubbingAdapter dubbingAdapter;
    final Source source;
    final ReciteTimer recitetime;
    final ImageView readygo;
    final ImageView ready;
    final ImageView playRecord;
    final ImageView go;
    /**
     * Index of this item; it keys the scores and khOptTypes maps and the results array, and is
     * part of the saved audio and XML file names.
     */
    final int position;
    final WordClickTextView content;
    final TextView playRecordText;
    final TextView score;
    final TextView tip;

    SingleDubbingAdapterClosure5(SingleDubbingAdapter dubbingAdapter, Source source, ReciteTimer recitetime, ImageView readygo, ImageView ready, ImageView playRecord, ImageView go, int position, WordClickTextView content, TextView playRecordText, TextView score, TextView tip) {
        this.dubbingAdapter = dubbingAdapter;
        this.source = source;
        this.recitetime = recitetime;
        this.readygo = readygo;
        this.ready = ready;
        this.playRecord = playRecord;
        this.go = go;
        this.position = position;
        this.content = content;
        this.playRecordText = playRecordText;
        this.score = score;
        this.tip = tip;
    }

    @Override
    public void onClick(View v) {
        // Stops any replay of an earlier recording so it does not overlap the cues or the new
        // recording, even when the tap is then ignored by the guard below.
        dubbingAdapter.recordPlayer.stop();
        // A volume of zero is treated as "not set", so the video view's volume is left unchanged
        // in that case.
        if (dubbingAdapter.volume != 0) {
            dubbingAdapter.videoview.setVolume(dubbingAdapter.volume);
        }
        // Starts only when no evaluation is running and neither cue is playing, so repeated taps
        // during the countdown or the recording do nothing.
        if(!dubbingAdapter.isEvaluating && !dubbingAdapter.readyPlayer.isPlaying() && !dubbingAdapter.goPlayer.isPlaying()){

            //判断是否拥有录音权限
            if(!PermissionUtils.audio(dubbingAdapter.context)){
                // Without record permission the handler returns before any flag or view is
                // changed, so nothing has to be undone.
                return;
            }

            // The evaluator's timeout is the item's duration, so a recording cannot run past the
            // clip; the audio always goes to one shared temp.wav, which is copied to a per-item
            // file only on a good result.
            dubbingAdapter.evaluator.setParameter("speech_timeout", "" + source.getDuration());
            dubbingAdapter.evaluator.setParameter("ise_audio_path", Constants.getDubbingPcmPath(dubbingAdapter.mContext) + "/temp.wav");

            // Set before the cues start, so the guard above already blocks a second tap during the
            // ready and go sounds, not only while recording.
            dubbingAdapter.isEvaluating = true;
            // Records which item's timer is active on the adapter, where other code can reach it.
            dubbingAdapter.currentReciteTimer = recitetime;
            dubbingAdapter.currentReciteTimer.setVisibility(View.VISIBLE);
            // The video is rewound and held paused during the countdown; it is started again from
            // zero once the go cue ends.
            dubbingAdapter.videoview.seekTo(0);
            dubbingAdapter.videoview.pause();
            readygo.setVisibility(View.VISIBLE);
            ready.setVisibility(View.VISIBLE);

            dubbingAdapter.isRecording = true;
            MyBitmapUtils.display(playRecord, R.mipmap.dubbing_play_record);

            //播放准备
            try {
                // The ready player is reused across taps and items, so it is reset before a new
                // data source is set; an IOException here is only printed.
                dubbingAdapter.readyPlayer.reset();
                dubbingAdapter.readyPlayer.setDataSource(dubbingAdapter.context, Uri.parse("android.resource://" + dubbingAdapter.context.getPackageName() + "/" + R.raw.dubbing_ready));
                dubbingAdapter.readyPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Setting the listener on each tap replaces the one left by an earlier tap, so only
            // this item's views react when the cue ends.
            dubbingAdapter.readyPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer second) {
                    LogUtils.e("readyPlayer  onCompletion");
                    ready.setVisibility(View.GONE);
                    go.setVisibility(View.VISIBLE);

                    //播放go
                    try {
                        // Same reset, load and prepare steps as for the ready cue, run only after
                        // the ready cue has finished.
                        dubbingAdapter.goPlayer.reset();
                        dubbingAdapter.goPlayer.setDataSource(dubbingAdapter.context, Uri.parse("android.resource://" + dubbingAdapter.context.getPackageName() + "/" + R.raw.dubbing_go));
                        dubbingAdapter.goPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dubbingAdapter.goPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer thirds) {
                            LogUtils.e("goPlayer  setOnCompletionListener");
                            go.setVisibility(View.GONE);
                            readygo.setVisibility(View.GONE);


                            // Saves the current music-stream level before muting it so the video
                            // plays silently while the microphone records; onResult with end and
                            // onError both restore this level.
                            dubbingAdapter.currentVolume = dubbingAdapter.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            //静音
                            dubbingAdapter.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            dubbingAdapter.videoview.seekTo(0);
                            dubbingAdapter.videoview.start();
                            dubbingAdapter.videoview.hideBigPlay();

                            // The timer is given the item's duration plus 120, while the evaluator
                            // timeout set above uses the duration alone.
                            recitetime.beginTimer(source.getDuration() + 120);//录音时间以视频/音频时间为准
                            LogUtils.e("开始录音" + System.currentTimeMillis());

                            // The evaluator is started 100 ms after the video and timer.
                            dubbingAdapter.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dubbingAdapter.evaluator.startEvaluating(source.getSubtitle(), null, new EvaluatorListener() {
                                        @Override
                                        public void onResult(EvaluatorResult evaluatorResult, boolean end) {
                                            // Dismisses the "正在打分..." dialog on every result, but
                                            // all state changes wait for the final one, when end
                                            // is true.
                                            LoadingDialog.dismissLoading();
                                            if (end) {
                                                // Clears the recording state, restores the saved
                                                // volume and resets the countdown and cue views
                                                // before the result is parsed, so they are reset for
                                                // rejected results too.
                                                dubbingAdapter.isRecording = false;
                                                LogUtils.e("currentVolume:" + dubbingAdapter.currentVolume);
                                                dubbingAdapter.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, dubbingAdapter.currentVolume, 0);
                                                recitetime.stop();
                                                recitetime.setVisibility(View.GONE);
                                                recitetime.init();
                                                ready.setVisibility(View.GONE);
                                                go.setVisibility(View.GONE);
                                                readygo.setVisibility(View.GONE);
                                                dubbingAdapter.isEvaluating = false;

                                                //解析xml
                                                Result result = dubbingAdapter.xmlResultParser.parse(evaluatorResult.getResultString());
                                                if(!result.except_info.equals("0")){//ExceptInfo不为0说明出现错误，需要重录
                                                    Map<String, Object> AIMap = new HashMap<String, Object>();
                                                    // Each listed code is logged under "code" and shown
                                                    // with its own message; any other non-zero code
                                                    // shows record_error and sends no event, because the
                                                    // event is sent only when AIMap has an entry.
                                                    switch (result.except_info){
                                                        case "28673":
                                                            AIMap.put("code", "28673");
                                                            ToastUtils.show(dubbingAdapter.context, dubbingAdapter.context.getString(R.string.record_no_voice));
                                                            break;
                                                        case "28680":
                                                            AIMap.put("code", "28680");
                                                            ToastUtils.show(dubbingAdapter.context, dubbingAdapter.context.getString(R.string.record_noise_oversize));
                                                            break;
                                                        case "28690":
                                                            AIMap.put("code", "28690");
                                                            ToastUtils.show(dubbingAdapter.context, dubbingAdapter.context.getString(R.string.record_error));
                                                            break;
                                                        case "28676":
                                                            AIMap.put("code", "28676");
                                                            ToastUtils.show(dubbingAdapter.context, "再表演得像一点吧！");
                                                            break;
                                                        default:
                                                            ToastUtils.show(dubbingAdapter.context, dubbingAdapter.context.getString(R.string.record_error));
                                                            break;
                                                    }
                                                    if(!AIMap.isEmpty()){
                                                        CollectorUtils.OnEvent(dubbingAdapter.context, "evaluator_error", AIMap);
                                                    }
                                                    // A rejected result keeps nothing: temp.wav is not
                                                    // copied, no score is stored and the play-record
                                                    // controls are not shown.
                                                    return;
                                                }else{
                                                    // Copies the shared temp.wav to a per-item name; for
                                                    // courseId 7, page 2 and position 3 the copy is
                                                    // single_dubbing_7_2_3.wav, the same path passed to
                                                    // setWordClickInfo below.
                                                    File file = new File(Constants.getDubbingPcmPath(dubbingAdapter.context) + "/temp.wav");
                                                    File file2 = new File(Constants.getDubbingPcmPath(dubbingAdapter.mContext) + "/single_dubbing_" + dubbingAdapter.courseId + "_" + dubbingAdapter.page + "_" + position + ".wav");
                                                    FileUtils.copyFile(file, file2);

                                                    // The parsed result is stored by position in
                                                    // khOptTypes and results, and the raw result string
                                                    // goes to practice history and, marked for upload,
                                                    // to an XML file such as 7_single_dubbing_2_3.xml.
                                                    dubbingAdapter.khOptTypes.put(position + "", KHScoreUtils.fix(dubbingAdapter.context, result));
                                                    dubbingAdapter.results[position] = result;
                                                    PracticeHistoryUtils.addHistory(dubbingAdapter.context, dubbingAdapter.courseId, dubbingAdapter.userId, "_single_dubbing_" + dubbingAdapter.page, "" + position, evaluatorResult.getResultString());
                                                    PracticeHistoryUtils.setNeedUpload(dubbingAdapter.context, dubbingAdapter.courseId, "_single_dubbing_" + dubbingAdapter.page, true, "");
                                                    FileUtils.stringSaveFile(evaluatorResult.getResultString(), Constants.getDubbingXmlsPath(dubbingAdapter.context), dubbingAdapter.courseId + "_single_dubbing_" + dubbingAdapter.page + "_" + position + ".xml");
                                                }
                                                // Reached only after a good result, because the
                                                // rejected branch returns above.
                                                dubbingAdapter.needShowDialog = true;

                                                HomeworkUtils.setWordClickInfo(content, result, Constants.getDubbingPcmPath(dubbingAdapter.mContext) + "/single_dubbing_" + dubbingAdapter.courseId + "_" + dubbingAdapter.page + "_" + position + ".wav");
                                                // This item's play-record control becomes the
                                                // adapter's current one and is shown with its label
                                                // so the new recording can be replayed.
                                                dubbingAdapter.currentPlayRecord = playRecord;
                                                dubbingAdapter.currentPlayRecord.setVisibility(View.VISIBLE);
                                                playRecordText.setVisibility(View.VISIBLE);

                                                dubbingAdapter.setSpan(position, result, content, score, true);
                                                // Stores total_score times 20, for example 4 becomes
                                                // 80. The key is the position, so recording the same
                                                // item again overwrites its score and the map never
                                                // grows past one entry per item.
                                                dubbingAdapter.scores.put("" + position, result.total_score * 20);
                                                // Once every item in mDatas has a score, the submit
                                                // button gets its dubbing_submit background.
                                                if (dubbingAdapter.scores.size() >= dubbingAdapter.mDatas.size()) {
                                                    dubbingAdapter.submit.setBackgroundResource(R.mipmap.dubbing_submit);
                                                }
                                                HomeworkUtils.showTips(tip, result, false);


                                                //发音有误时需要走单字引导
                                                if (HomeworkUtils.hasBadWordPronunciation(result) && GuideUtils.needGuide(dubbingAdapter.context, "word_dictionary")) {

                                                    dubbingAdapter.showWordDictionaryGuide(playRecord, position);
                                                } else {
                                                    dubbingAdapter.playRecordAndVideo(playRecord, position);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onBeginOfSpeech() {
                                        }

                                        @Override
                                        public void onEndOfSpeech() {
                                            // Shows the scoring dialog once speech ends; onResult
                                            // and onError both dismiss it.
                                            LoadingDialog.showLoadingWithText(dubbingAdapter.mContext, "正在打分...");
                                        }

                                        @Override
                                        public void onVolumeChanged(int i, byte[] bytes) {

                                        }

                                        @Override
                                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                                        }

                                        @Override
                                        public void onError(SpeechError speechError) {
                                            // Clears isEvaluating and isRecording, restores the
                                            // saved music volume and hides the timer and cue views
                                            // so a new attempt can be started.
                                            dubbingAdapter.isEvaluating = false;
                                            LoadingDialog.dismissLoading();
                                            recitetime.stop();
                                            recitetime.setVisibility(View.GONE);
                                            ready.setVisibility(View.GONE);
                                            go.setVisibility(View.GONE);
                                            readygo.setVisibility(View.GONE);

                                            // The toast shows the evaluator's error description
                                            // followed by its code.
                                            ToastUtils.show(dubbingAdapter.context, "评分出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
                                            dubbingAdapter.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, dubbingAdapter.currentVolume, 0);
                                            dubbingAdapter.isRecording = false;

                                            // The error is reported with the evaluator's current
                                            // "category" parameter.
                                            IflytekUtils.uploadError(dubbingAdapter.context, "配音", dubbingAdapter.evaluator.getParameter("category"), speechError);
                                        }
                                    });
                                }
                            }, 100);
                        }
                    });
                    // The go cue starts only from inside the ready cue's completion callback,
                    // which keeps the two sounds in order.
                    dubbingAdapter.goPlayer.start();
                }
            });
            // Starts the chain; everything after the ready cue runs from completion callbacks, not
            // from this method.
            dubbingAdapter.readyPlayer.start();
        }
    }
}
