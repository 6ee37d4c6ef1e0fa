/*
 * Runs a recitation exercise: it loads the subtitle lines for the course's first page, records the
 * student reciting them through an iFlytek speech evaluator, and shows the score. initData fills
 * contentText, evaluatedText and totalDuration from the server reply. The start button starts the
 * evaluator together with a countdown that stops it when time runs out. The evaluator listener
 * parses the XML result, marks words, shows tips and keeps the recording for replay.
 * buildResultJson turns the last successful result into the submission payload.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecitationFragment extends BaseQuestionFragment implements
    View.OnClickListener {

  private TextView scoreText;
  private TextView tipText;
  private ViewGroup buttonLayout;

  private WordClickTextView contentText;
  private TextView voiceViewText;
  private WaveLineView waveLineView;

  private ViewGroup playRecordLayout;
  private ViewGroup startRecordLayout;
  private ImageView playRecordButton;
  private ImageView startRecordButton;
  private TextView startRecordText;
  private ViewGroup voiceLayout;
  private TextView countdownText;


  /**
   * Recreated on every recording start; stop, the wave tap and the error upload all read the
   * latest instance.
   */
  private SpeechEvaluator evaluator;
  private TryCatchMediaPlayer player;
  /**
   * Replay copy of the last successfully scored recording. It is set in findView, filled from
   * temp.wav after scoring, and deleted in releaseResources.
   */
  private String recordPath;
  /**
   * Parsed evaluation of the last final result. buildResultJson reads it, so it needs a result
   * that has been parsed.
   */
  private Result result;
  private KHScoreUtils.KHScoreBean scoreBean;

  /**
   * Subtitle lines joined with "\r"; this is the reference text handed to the evaluator and echoed
   * as "content" in the result JSON.
   */
  private String evaluatedText = "";
  /**
   * Starts at -1 and has the summed subtitle durations added to it. Because the countdown counts
   * it down in tickInterval steps, it is treated as milliseconds.
   */
  private int totalDuration = -1;


  /**
   * Time left on the current recording; set from totalDuration at start and lowered by
   * tickInterval on each tick.
   */
  private int remainingTime = -1;
  /**
   * Countdown tick period in milliseconds; also the amount taken off remainingTime per tick.
   */
  private int tickInterval = 40;
  private Handler handler = new Handler();

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_recitation, container, false);
    AutoUtils.auto(rootView);
    return rootView;
  }

  // Counts the recording time down and stops the evaluation once it runs out
  private Runnable countdownRunnable = new Runnable() {
    @Override
    public void run() {
      // Drops any other pending copy of this runnable, so only one tick chain runs at a time.
      handler.removeCallbacks(countdownRunnable);
      if (evaluatorListener != null) {
        // Once time is below zero the evaluator is asked to stop, which leads to the listener's
        // final onResult or onError. The early return below also ends the chain without reposting.
        if (remainingTime < 0) {
          evaluator.stopEvaluating();
        } else {
          // Shows whole seconds only in the last ten: 9960 ms gives 9 s, while anything under 1000
          // ms shows nothing new.
          if (remainingTime / 1000 > 0 && remainingTime / 1000 <= 10) {
            countdownText.setText((remainingTime / 1000) + " s");
          }
        }
      }
      if (remainingTime < 0) {
        return;
      }
      remainingTime = remainingTime - tickInterval;
      handler.postDelayed(this, tickInterval);
    }
  };

  @Override
  public void initData() {
    // Without a course there is nothing to fetch, so the player is not created either. Taps on the
    // record buttons would then find player null.
    if (courseBean == null) {
      return;
    }
    bindTopic(topicBean);
    if (getArguments() != null) {
      String courseId = courseBean.getCourseId();
      // Only the first page of the course is requested.
      int pageNumber = courseBean.getPages().get(0);
      String url =
          Constants.BaseUrl + "/v1/practices/repeat/" + courseId + "/" + pageNumber;
      String extra = "";
      MyHttpUtils.requestGet(context, true, url, extra,
          new OnRequestListener<String>() {
            @Override
            public void onSuccess(String s) {
              LogUtils.e("获取跟读详情返回:" + s);
              DubbingBean dubbingBean = GsonUtils.fromJson(s, DubbingBean.class);
              if (dubbingBean != null) {
                List<DubbingBean.Result> results = dubbingBean.getResult();
                if (results != null && results.size() > 0) {
                  String contents = "";
                  // For each subtitle, the display text gets a four-space indent and a blank line.
                  // The evaluation text gets a "\r" separator, and the duration is added to the
                  // running total.
                  for (int i = 0; i < results.size(); i++) {
                    totalDuration += results.get(i).getDuration();
                    contents += ("    " + results.get(i).getSubtitle() + "\n\n");
                    evaluatedText += (results.get(i).getSubtitle() + "\r");
                  }
                  // Allow three times the subtitle duration for the recording
                  totalDuration = totalDuration * 3;
                  LogUtils.e("time:" + totalDuration);
                  LogUtils.e("contents:" + evaluatedText);
                  contentText.setText(contents);
                }
              }
            }

            @Override
            public void onFail(ErrorResult result) {
              MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
          });
    }
    player = new TryCatchMediaPlayer();
  }


  @Override
  public void findView(View rootView) {
    typeNameText = (TextView) rootView.findViewById(R.id.type_name);
    tagText = (TextView) rootView.findViewById(R.id.tag);

    scoreText = (TextView) rootView.findViewById(R.id.score);
    tipText = (TextView) rootView.findViewById(R.id.tip);

    contentText = (WordClickTextView) rootView.findViewById(R.id.contentText);

    buttonLayout = (ViewGroup) rootView.findViewById(R.id.button_ll);

    playRecordLayout = (ViewGroup) rootView.findViewById(R.id.play_record_ll);
    startRecordLayout = (ViewGroup) rootView.findViewById(R.id.start_record_ll);
    playRecordButton = (ImageView) rootView.findViewById(R.id.play_record);
    startRecordButton = (ImageView) rootView.findViewById(R.id.start_record);
    startRecordText = (TextView) rootView.findViewById(R.id.start_record_text);

    voiceLayout = (ViewGroup) rootView.findViewById(R.id.ll_voice);
    countdownText = (TextView) rootView.findViewById(R.id.countdown_text);
    voiceViewText = (TextView) rootView.findViewById(R.id.voiceview_text);
    waveLineView = (WaveLineView) rootView.findViewById(R.id.voiceview);

    // The evaluator itself writes to temp.wav. This separate file keeps the last scored attempt
    // for replay.
    recordPath = Constants.getPcmPath(context) + "/recite_temp.wav";

    setListener();
    contentText.setSource("flaw_sweeper");
  }

  @Override
  public void releaseResources() {
    if (player != null) {
      player.release();
      player = null;
    }
    // Removes the replay copy so it does not outlive the exercise.
    FileUtils.deleteFile(recordPath);
  }

  @Override
  public void stop() {
    // Cancelling rather than stopping ends the evaluation without asking for a score.
    if (evaluator != null && evaluator.isEvaluating()) {
      evaluator.cancel();
    }
    if (player != null && player.isPlaying()) {
      player.stop();
      MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
    }

    buttonLayout.setVisibility(View.VISIBLE);

    voiceLayout.setVisibility(View.GONE);
    waveLineView.setVisibility(View.GONE);
    contentText.setVisibility(View.VISIBLE);
    // Score and tip views, and the enabled state, come back only after at least one attempt;
    // before that they stay as they were.
    if (getAttemptCount() >= 1) {
      scoreText.setVisibility(View.VISIBLE);
      tipText.setVisibility(View.VISIBLE);
      setOperationEnabled(true);
    }
  }

  @Override
  public void stopAudio() {
    IflytekUtils.stop();
    try {
      if (player != null && player.isPlaying()) {
        player.stop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void playRecording() {
    // The button toggles: a tap while playing stops and restores the play icon. Otherwise the
    // reused player is reset before a new data source is set.
    if (player.isPlaying()) {
      player.stop();
      MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
    } else {
      player.reset();
      try {
        // If preparing throws IOException, the icon is never switched to stop because the display
        // call comes after start.
        player.setDataSource(recordPath);
        player.prepare();
        player.start();
        MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_stop_record);
        // Puts the play icon back when the recording plays to its end.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mediaPlayer) {
            MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
          }
        });
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void setListener() {
    ViewSetUtils.setOnClick(this, playRecordButton, startRecordButton, waveLineView);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.play_record:
        playRecording();
        break;
      case R.id.start_record:
        // Without microphone permission the tap does nothing further.
        if (!PermissionUtils.audio(context)) {
          return;
        }

        // Any replay still running is stopped before recording starts.
        if (player.isPlaying()) {
          player.stop();
          MyBitmapUtils.display(playRecordButton, R.mipmap.dubbing_play_record);
        }
        // With no subtitles loaded totalDuration is still -1, so the first tick finds time below
        // zero and stops the evaluator at once.
        remainingTime = totalDuration;
        // Posted before the evaluator is assigned; the runnable only runs on a later pass of the
        // handler, after this click handler has finished.
        handler.postDelayed(countdownRunnable, tickInterval);
        LogUtils.e("开始录音，evaluator text:" + evaluatedText);
        setOperationEnabled(false);
        evaluator = IflytekUtils.getEvaluator(context, 0, 2, totalDuration, 1, "");
        // The raw recording goes to temp.wav; onResult copies it to recordPath only when scoring
        // succeeds.
        evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context) + "/temp.wav");
        evaluator.startEvaluating(evaluatedText, null, evaluatorListener);
        contentText.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);
        waveLineView.setVisibility(View.VISIBLE);
        scoreText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        countdownText.setText("");
        break;
      case R.id.voiceview:
        // Tapping the wave view ends the recording early, but only while an evaluation is running.
        // It also removes the countdown so the evaluator is not stopped a second time.
        if (evaluator != null && evaluator.isEvaluating()) {
          LoadingDialog.showLoadingWithText(context, "正在打分...");
          waveLineView.stopAnim();
          voiceLayout.setVisibility(View.GONE);
          waveLineView.setVisibility(View.GONE);
          evaluator.stopEvaluating();
          handler.removeCallbacks(countdownRunnable);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public JSONObject buildResultJson() {
    JSONObject jsonObjectResult = new JSONObject();
    try {
      jsonObjectResult.put("topicType", topicBean.getTopicType());
      jsonObjectResult.put("topicId", topicBean.getTopicId());
      jsonObjectResult.put("score", finalScore);
      JSONObject jsonObjectContent = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("content", evaluatedText);
      jsonObject.put("score", finalScore);
      jsonObject.put("iFlyScore", scoreBean.getiFlyScore());
      jsonObject.put("optType", scoreBean.getOptType());
      JSONArray sentencesArray = new JSONArray();
      for (int i = 0; i < result.sentences.size(); i++) {
        JSONArray wordsArray = new JSONArray();
        Sentence sentence = result.sentences.get(i);
        String word;
        for (int j = 0; j < sentence.words.size(); j++) {
          JSONObject wordObject = new JSONObject();
          word = sentence.words.get(j).content.toLowerCase();
          // Skips the sil, silv and fil tokens that are not words of the text.
          if (word.equals("sil") || word.equals("silv") || word.equals("fil")) {
            continue;
          }
          wordObject.put("content", word);
          // Word scores are scaled by 20 and truncated: 3.46 becomes 69.
          wordObject.put("score", (int) (sentence.words.get(j).total_score * 20));
          wordsArray.put(wordObject);
        }
        sentencesArray.put(wordsArray);
      }
      jsonObject.put("sentences", sentencesArray);
      jsonArray.put(jsonObject);
      jsonObjectContent.put("sentences", jsonArray);
      jsonObjectResult.put("content", jsonObjectContent);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObjectResult;
  }

  EvaluatorListener evaluatorListener = new EvaluatorListener() {

    @Override
    public void onBeginOfSpeech() {
      waveLineView.startAnim();
    }

    @Override
    public void onEndOfSpeech() {
      waveLineView.setVolume(0);
      waveLineView.stopAnim();
      // Speech has ended, so the countdown must not stop the evaluator again; the loading dialog
      // stays up until onResult or onError.
      handler.removeCallbacks(countdownRunnable);
      LoadingDialog.showLoadingWithText(context, "正在打分...");
    }

    @Override
    public void onVolumeChanged(int volume, byte[] arg1) {
      // Scales the evaluator volume for the wave with an offset: volume 10 draws 60, and silence
      // still draws 30.
      waveLineView.setVolume(volume * 3 + 30);
    }

    @Override
    public void onResult(EvaluatorResult results, boolean isLast) {

      // Only the final result is handled; partial results are ignored.
      if (isLast) {
        LoadingDialog.dismissLoading();
        waveLineView.setVolume(0);
        buttonLayout.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);
        waveLineView.setVisibility(View.GONE);
        String r = results.getResultString();
        XmlResultParser parser = new XmlResultParser();
        result = parser.parse(r);
        // A total below 0.05 is treated as the wrong content being read, because it rounds to 0
        // after scaling by 20. The previous score views come back only if there was an earlier
        // attempt.
        if (result.total_score < 0.05) {
          ToastUtils.show(context, context.getString(R.string.record_content_error));
          contentText.setVisibility(View.VISIBLE);
          if (getAttemptCount() >= 1) {
            scoreText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            playRecordLayout.setVisibility(View.VISIBLE);
            setOperationEnabled(true);
          }
          return;
        }
        // An except_info of "0" means the evaluation succeeded; any other code falls through to
        // the error toasts below.
        if (result.except_info.equals("0")) {
          scoreText.setVisibility(View.VISIBLE);
          tipText.setVisibility(View.VISIBLE);

          scoreBean = KHScoreUtils.fix(context, result);
          contentText.setVisibility(View.VISIBLE);
          // Rebuilds the displayed text as a SpannableString so HomeworkUtils can colour the words
          // per sentence result.
          SpannableString sb = new SpannableString(contentText.getText().toString());
          HomeworkUtils.setSpan(context, result.sentences, sb);
          contentText.setText(sb);
          // Scores are out of 100: a total_score of 4.2 becomes 84. Below 60 the button offers a
          // retry label and icon.
          int score = (int) (result.total_score * 20);
          updateScore(score);
          setOperationEnabled(true);
          if (score < 60) {
            startRecordButton.setImageResource(R.mipmap.recite_again);
            startRecordText.setText("重新背诵");
          } else {
            startRecordButton.setImageResource(R.mipmap.dubbing_read);
            startRecordText.setText("背诵");
          }
          scoreText.setVisibility(View.VISIBLE);
          // The displayed number and its colour come from finalScore, not the local score, and 60
          // is the colour threshold.
          scoreText.setText(finalScore + "");
          scoreText.setTextColor(getResources().getColor(finalScore >= 60 ? R.color.text_24b8fe : R.color.text_fe4824));
          String path = Constants.getPcmPath(context) + "/temp.wav";
          File file = new File(path);
          // Copies the evaluator's temp.wav into the replay file. The replay button and word-click
          // audio appear only if temp.wav exists.
          FileUtils.copyFile(file, new File(recordPath));
          if (file.exists()) {
            playRecordLayout.setVisibility(View.VISIBLE);
            HomeworkUtils.setWordClickInfo(contentText, result, recordPath);
          }
          HomeworkUtils.showTips(tipText, result, false);

          // The word dictionary guide is offered only when some word was pronounced badly and
          // GuideUtils says the guide is still needed.
          boolean showGuide = HomeworkUtils.hasBadWordPronunciation(result);
          if (showGuide) {
            //检查是否需要引导
            if (GuideUtils.needGuide(context, "word_dictionary")) {
              showGuideDialog();
            }
          }
          HomeworkUtils.showNoisyDialog(new GuideEarPhoneDialog(context), finalScore, 2);
        } else {
          // Known evaluator codes get their own messages; any other code shows the general record
          // error.
          switch (result.except_info) {
            case "28673":
              ToastUtils.show(context, context.getString(R.string.record_no_voice));
              break;
            case "28676":
              ToastUtils.show(context, context.getString(R.string.record_content_error));
              break;
            case "28690":
              ToastUtils.show(context, context.getString(R.string.record_error));
              break;
            case "28680":
              ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
              break;
            default:
              ToastUtils.show(context, context.getString(R.string.record_error));
              break;
          }
          contentText.setVisibility(View.VISIBLE);
          if (getAttemptCount() >= 1) {
            scoreText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            playRecordLayout.setVisibility(View.VISIBLE);
            setOperationEnabled(true);
          }
        }
      }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }

    @Override
    public void onError(SpeechError error) {
      LoadingDialog.dismissLoading();
      LogUtils.e(error.toString());
      ToastUtils.show(context, "评分出错：" + error.getErrorDescription() + error.getErrorCode());
      waveLineView.setVolume(0);
      waveLineView.stopAnim();
      voiceLayout.setVisibility(View.GONE);
      waveLineView.setVisibility(View.GONE);
      buttonLayout.setVisibility(View.VISIBLE);
      contentText.setVisibility(View.VISIBLE);
      if (getAttemptCount() >= 1) {
        scoreText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        setOperationEnabled(true);
      }
      // Reports the failure together with the evaluator's "category" parameter. This reads the
      // evaluator created by the latest start tap.
      IflytekUtils.uploadError(context, "订正错题-长段背诵", evaluator.getParameter("category"), error);
    }
  };

  private void showGuideDialog() {
    List<GuideBean> guideBeans = new ArrayList<>();
    WindowManager wm = (WindowManager) context
        .getSystemService(context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    // The guide highlight is placed at half the screen height, with width-scaled offsets from
    // AutoUtils.
    int height = metrics.heightPixels;

    guideBeans.add(new GuideBean(R.mipmap.guide_word_dictionary, AutoUtils.getPercentWidthSize(200), height / 2, AutoUtils.getPercentWidthSize(687), AutoUtils.getPercentHeightSize(166)));
    GuideDialog guideDialog = new GuideDialog(context, guideBeans);
    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        // The guide is marked as shown only when the dialog is dismissed. Touching outside cannot
        // close it, so the student has to dismiss it explicitly.
        GuideUtils.setGuide(context, "word_dictionary");
      }
    });
    guideDialog.setCanceledOnTouchOutside(false);
    guideDialog.show();
  }
}
