/*
 * Runs a picture-word speaking exercise in which a pager shows one question per page, and tapping
 * a page's record control starts the speech evaluator on that question's word. The listener turns
 * the final XML result into a star score, stores it on the question together with a new Answer
 * entry, saves the XML and keeps a per-question copy of the recording. Forward paging stays locked
 * until the current question is answered, except in teacher preview, and the last page's next
 * button hands the list to a submit or score screen. Homework runs resume from saved history, save
 * history after each score, and add time spent to a per-task preference. The fields currentRecord,
 * play_record and path are set when recording starts and are read later by the listener callbacks.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.task.adapter.ExercisePictureAdapter;
import com.zendabex.student.task.adapter.ExercisePictureTransformer;
import com.zendabex.student.task.bean.Answer;
import com.zendabex.student.task.bean.QuestionBean;
import com.zendabex.student.ui.CanStopViewPager;
import com.zendabex.student.ui.WaveLineView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.IflytekUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PermissionUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExercisePictureActivity extends BaseShowMedalActivity implements View.OnClickListener {
    ImageView back, back_homework;
    TextView index;
    TextView next;
    CanStopViewPager viewPager;
    private ArrayList<QuestionBean> datas;
    ExercisePictureAdapter adapter;
    SpeechEvaluator evaluator;
    WaveLineView voiceview;
    TextView voiceview_text;
    ViewGroup button_rl;
    String taskId;
    String courseId;
    boolean operated;
    /**
     * Epoch seconds at which the screen last became active; onPause adds the seconds elapsed since
     * then to the task's stored total and then restarts the count.
     */
    private int inTime = (int) (System.currentTimeMillis() / 1000);
    /**
     * Both are set in the record click handler: currentRecord is the tapped record control, and
     * play_record is the play button on the current page. The listener and evaluatorPause make
     * them visible again when an evaluation ends.
     */
    View currentRecord, play_record;
    boolean isHomework;
    boolean isTeacherPreview;
    boolean isRedo;
    /**
     * Counts abnormal results in a row. It is reset by a normal result, or after it reaches 3 and
     * the question is forced to a score of 0.
     */
    private int badEvaluatorCount = 0;
    /**
     * Destination wav file for the current question's recording, set each time recording starts.
     * Until then it is empty, so the exists check in onResult is false.
     */
    String path = "";

    /**
     * Receives callbacks from the evaluator. The result and error paths both restore the record UI
     * and unlock swiping.
     */
    private EvaluatorListener listener = new EvaluatorListener() {
        @Override
        public void onBeginOfSpeech() {
            voiceview.startAnim();
            // Swiping stays locked while the user speaks, so the current item cannot change under
            // an evaluation that is still running.
            viewPager.setCanTouch(false);
        }

        @Override
        public void onEndOfSpeech() {
            // The loading dialog stays up until onResult with isLast, or onError, dismisses it.
            LoadingDialog.showLoadingWithText(context, "正在打分...");
            voiceview.stopAnim();
            viewPager.setCanTouch(true);

        }

        @Override
        public void onError(SpeechError speechError) {
            LoadingDialog.dismissLoading();
            voiceview.stopAnim();
            viewPager.setCanTouch(true);
            voiceview.setVisibility(View.GONE);
            ToastUtils.show(context, "评分出错：" + speechError.getErrorDescription() + speechError.getErrorCode());
            voiceview_text.setVisibility(View.GONE);
            button_rl.setVisibility(View.VISIBLE);
            if (currentRecord != null)
                currentRecord.setVisibility(View.VISIBLE);
            // The play button is shown again only when the current question already has a positive
            // score, which means an earlier recording was kept.
            if (datas != null && play_record != null && datas.get(viewPager.getCurrentItem()).getScore() > 0) {
                play_record.setVisibility(View.VISIBLE);
            }
            // The error report includes whatever category parameter the evaluator currently holds.
            IflytekUtils.uploadError(context, "看图学词", evaluator.getParameter("category"), speechError);
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
            // Swiping is unlocked on every callback, but all scoring work waits for the last
            // result.
            viewPager.setCanTouch(true);
            if (isLast) {
                LoadingDialog.dismissLoading();
                voiceview.setVisibility(View.GONE);
                voiceview_text.setVisibility(View.GONE);
                button_rl.setVisibility(View.VISIBLE);
                String xml = evaluatorResult.getResultString();
                Result result = new XmlResultParser().parse(xml);


                // The play button returns only if a saved recording exists at path from an earlier
                // success and the question already has a positive score.
                if (new File(path).exists()
                        && play_record != null && datas.get(viewPager.getCurrentItem()).getScore() > 0) {
                    play_record.setVisibility(View.VISIBLE);
                }
                // Results only arrive after the record click handler started an evaluation, and
                // that handler sets currentRecord.
                currentRecord.setVisibility(View.VISIBLE);

                // A total below 0.05 is treated as unusable content. Nothing is scored, the
                // recording is not copied, and badEvaluatorCount is left unchanged.
                if (result.total_score < 0.05) {
                    ToastUtils.show(context, context.getString(R.string.record_content_error));
                    return;
                }

                // The evaluator always writes to the shared temp.wav, so this copy keeps a
                // separate file for each question. It runs before the except_info check, so an
                // abnormal recording that still scored at least 0.05 also replaces the saved file.
                FileUtils.copyFile(new File(Constants.getPcmPath(context) + "/temp.wav"), new File(path));

                // a non-zero except_info marks an abnormal recording
                if (!result.except_info.equals("0")) {
                    // Each listed except_info value picks its own message resource, and any other
                    // value falls back to record_error.
                    switch (result.except_info) {
                        case "28680":
                            ToastUtils.show(context, context.getString(R.string.record_noise_oversize));
                            break;
                        case "28676":
                            ToastUtils.show(context, context.getString(R.string.record_content_error));
                            break;
                        case "28690":
                            ToastUtils.show(context, context.getString(R.string.record_error));
                            break;
                        case "28673":
                            ToastUtils.show(context, context.getString(R.string.record_no_voice));
                            break;
                        default:
                            ToastUtils.show(context, context.getString(R.string.record_error));
                    }
                    badEvaluatorCount++;
                    // On the third abnormal result in a row, the question is marked answered with
                    // a score of 0, a zero-score Answer is appended and forward paging is
                    // unlocked. The star passed to the adapter here is -1.
                    if (badEvaluatorCount >= 3) {
                        badEvaluatorCount = 0;
                        adapter.setStar(-1, null);
                        datas.get(viewPager.getCurrentItem()).setAnswered(true);

                        viewPager.setCanNext(true);
                        next.setBackgroundResource(R.mipmap.dubbing_submit);

                        datas.get(viewPager.getCurrentItem()).setScore(0);
                        if (datas.get(viewPager.getCurrentItem()).getAnswerList() == null) {
                            datas.get(viewPager.getCurrentItem()).setAnswerList(new ArrayList<Answer>());
                        }
                        List<Answer> answers = datas.get(viewPager.getCurrentItem()).getAnswerList();
                        Answer answer = new Answer();
                        answer.setAnswer(datas.get(viewPager.getCurrentItem()).getWord());
                        answer.setScore(0);
                        answer.setTrue(true);
                        answers.add(answer);
                        if (isHomework) {
                            // Saved XML names depend on the mode. For task "t7" and page 2,
                            // homework writes t7_2.xml and practice writes picture_2.xml.
                            FileUtils.stringSaveFile(xml, Constants.getHomeworkXmlPath(context), taskId + "_" + viewPager.getCurrentItem() + ".xml");
                            HomeworkHistoryUtils.addHistory(context, taskId, datas);
                        } else {
                            FileUtils.stringSaveFile(xml, Constants.getXmlPath(context, true), "picture_" + viewPager.getCurrentItem() + ".xml");
                        }
                    }
                    return;
                }
                badEvaluatorCount = 0;
                // The star score is the evaluator's total times 20, truncated: a total of 4.3
                // gives 86, and the minimum accepted total of 0.05 gives 1.
                int star = (int) (result.total_score * 20);

                adapter.setResult(viewPager.getCurrentItem(), result);
                adapter.setStar(star, null);
                adapter.showTip(result, null);
                datas.get(viewPager.getCurrentItem()).setAnswered(true);
                viewPager.setCanNext(true);
                next.setBackgroundResource(R.mipmap.dubbing_submit);
                // The score field holds only the latest attempt, but each attempt appends another
                // Answer to the list rather than replacing the earlier one.
                datas.get(viewPager.getCurrentItem()).setScore(star);
                if (datas.get(viewPager.getCurrentItem()).getAnswerList() == null) {
                    datas.get(viewPager.getCurrentItem()).setAnswerList(new ArrayList<Answer>());
                }
                List<Answer> answers = datas.get(viewPager.getCurrentItem()).getAnswerList();
                Answer answer = new Answer();
                answer.setAnswer(datas.get(viewPager.getCurrentItem()).getWord());
                answer.setScore(star);
                answer.setTrue(true);
                answers.add(answer);
                // Homework writes the XML and then saves the whole question list to history, so
                // the score survives leaving the screen. Practice only writes the XML.
                if (isHomework) {
                    FileUtils.stringSaveFile(xml, Constants.getHomeworkXmlPath(context), taskId + "_" + viewPager.getCurrentItem() + ".xml");
                    HomeworkHistoryUtils.addHistory(context, taskId, datas);
                } else {
                    FileUtils.stringSaveFile(xml, Constants.getXmlPath(context, true), "picture_" + viewPager.getCurrentItem() + ".xml");
                }
                // The guide dialog helper receives the new star score.
                HomeworkUtils.showNoisyDialog(new GuideEarPhoneDialog(context), star, 1);

            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Maps the reported volume onto the wave view's scale, so a volume of 10 draws at 60.
            voiceview.setVolume(30 + volume * 3);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_picture);
        taskId = getIntent().getStringExtra("taskId");
        courseId = getIntent().getStringExtra("courseId");
        // The evaluator is created before initData because the adapter is built with it.
        evaluator = IflytekUtils.getEvaluator(context, 0, 1, 3000, 1, "");
        // Sets the evaluator's voice-activity limits at the start and end of speech.
        evaluator.setParameter("vad_bos", "2000");
        evaluator.setParameter("vad_eos", "2000");

        // These flags must be read before findView, which chooses the back button and next-button
        // state from them.
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        isTeacherPreview = getIntent().getBooleanExtra("isTeacherPreview", false);
        isRedo = getIntent().getBooleanExtra("isRedo", false);
        findView();
        initData();
        // If initData found no data, adapter stays null and no listeners are attached, so the
        // screen only shows the failure toast.
        if (adapter != null)
            setListener();
    }

    private void findView() {
        viewPager = (CanStopViewPager) findViewById(R.id.pictures);
        back = (ImageView) findViewById(R.id.back);
        back_homework = (ImageView) findViewById(R.id.back_homework);
        index = (TextView) findViewById(R.id.index);
        voiceview_text = (TextView) findViewById(R.id.voiceview_text);
        next = (TextView) findViewById(R.id.next);
        voiceview = (WaveLineView) findViewById(R.id.voiceview);
        button_rl = (ViewGroup) findViewById(R.id.button_rl);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        View top_bg = findViewById(R.id.top_bg);
        if (isHomework) {
            back_homework.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        } else {
            back_homework.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }

        // A homework redo starts with the active submit background. Every other non-preview run
        // starts with the disabled one.
        if (isHomework && isRedo) {
            next.setBackgroundResource(R.mipmap.dubbing_submit);
        } else {
            next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
        }
        root.setBackgroundResource(R.color.bgc_f2fbff);
        top_bg.setBackgroundResource(R.mipmap.picture_top);
        voiceview.setBackGroundColor(getResources().getColor(R.color.bgc_f2fbff));
        // Paging is locked in both directions at the start. Backward paging opens in teacher
        // preview or once a later page is selected.
        viewPager.setCanNext(false);
        viewPager.setCanPre(false);
        if (isTeacherPreview) {
            viewPager.setCanPre(true);
            next.setBackgroundResource(R.mipmap.dubbing_submit);
        }
        // On bezel-less screens, the pager container, the pager and the button row get taller,
        // percent-based sizes and margins.
        if (BaseActivity.isBezelLess(this)) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AutoUtils.getPercentHeightSize(1448));
            rp.setMargins(0, AutoUtils.getPercentHeightSize(230), 0, 0);
            findViewById(R.id.fl).setLayoutParams(rp);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    AutoUtils.getPercentHeightSize(1448));
            lp.setMargins(AutoUtils.getPercentWidthSize(136), 0, AutoUtils.getPercentWidthSize(136), 0);
            viewPager.setLayoutParams(lp);
            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp2.addRule(RelativeLayout.BELOW, R.id.fl);
            button_rl.setLayoutParams(rp2);
            button_rl.setPadding(0, AutoUtils.getPercentHeightSize(146), 0, 0);
        }
    }


    private void initData() {
        LogUtils.e("有作业并且有记录:" + (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)));
        // For homework, saved history takes priority over the list passed in the intent, so
        // earlier scores come back.
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId)) {
            datas = HomeworkHistoryUtils.getHistory(context, taskId);
        } else {
            datas = getIntent().getParcelableArrayListExtra("datas");
        }
        if (datas == null) {
            ToastUtils.show(context, "获取数据失败！请重新进入");
            return;
        }
        setIndex(1);
        // The adapter's record click handler sets the shared fields, hides the record and play
        // controls, and starts an evaluation of the current word.
        adapter = new ExercisePictureAdapter(context, datas, evaluator, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without audio permission the handler returns before changing any state.
                if (!PermissionUtils.audio(context)) return;
                v.setVisibility(View.INVISIBLE);
                currentRecord = v;
                View view = adapter.getCurrentItemView();
                if (view != null) {
                    play_record = view.findViewById(R.id.play_record);
                    play_record.setVisibility(View.GONE);
                }
                operated = true;
                if (isHomework) {
                    // The destination depends on the mode. For task "t7" and page 3, homework uses
                    // t7_3.wav in the homework pcm directory and practice uses picture_3.wav.
                    path = Constants.getHomeworkPcmPath(context) + "/" + taskId + "_" + viewPager.getCurrentItem() + ".wav";
                } else {
                    path = Constants.getPcmPath(context, true) + "/picture_" + viewPager.getCurrentItem() + ".wav";
                }
                // The evaluator records into the shared temp.wav. onResult copies it to path only
                // after a usable score.
                evaluator.setParameter("ise_audio_path", (Constants.getPcmPath(context) + "/temp.wav"));
                adapter.stop();
                viewPager.setCanTouch(false);

                // The evaluated text is the "[word]" header, a newline, and then the current
                // question's word.
                evaluator.startEvaluating("[word]\n" + datas.get(viewPager.getCurrentItem()).getWord(), null, listener);
                button_rl.setVisibility(View.GONE);
                voiceview.setVisibility(View.VISIBLE);
                voiceview_text.setVisibility(View.VISIBLE);
            }
        }, isHomework, taskId);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(AutoUtils.getPercentWidthSize(57));
        viewPager.setPageTransformer(false, new ExercisePictureTransformer());

        // Resumes a homework run from history, unless it is a redo.
        if (isHomework && HomeworkHistoryUtils.hasHistory(context, taskId) && !isRedo) {
            LogUtils.e("是作业  并且有缓存  并且不是重新做");
            // find the last question that already has a score
            int i = datas.size() - 1;
            for (; i >= 0; i--) {
                if (datas.get(i).getScore() != 0) {
                    break;
                }
            }
            if (i < 0) {
                i = 0;
            }
            // If the last question scored and was already marked submitted, the run skips straight
            // to the submit screen and this activity finishes.
            if (i == datas.size() - 1 && datas.get(datas.size() - 1).isSubmit()) {
                viewPager.setCurrentItem(i);
                setIndex(i + 1);
                Intent intent = new Intent(context, HomeworkSubmitActivity.class);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putParcelableArrayListExtra("datas", datas);
                intent.putExtra("courseId", courseId);
                intent.putExtra("taskId", taskId);
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                intent.putExtra("isHomework", isHomework);
                intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                startActivityForResult(intent, 1);
                finish();
            } else {
                final int finalIndex = i;
                // Runs 300 ms later on the main thread. If the last scored question is the final
                // one, the pager stays there without speaking. Otherwise it moves to the next
                // question and speaks that word.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (finalIndex == datas.size() - 1) {
                            LogUtils.e("最后一题！finalIndex == datas.size() - 1");
                            setIndex(finalIndex + 1);
                        } else {
                            LogUtils.e("不是最后一题");
                            setIndex(finalIndex + 1);
                            viewPager.setCurrentItem(finalIndex + 1);
                            adapter.speech(datas.get(finalIndex + 1).getWord());
                        }
                    }
                }, 300);
            }

        } else {
            // A fresh run speaks the first word. An empty list skips this and shows "1 / 0".
            if (datas.size() != 0) {
                adapter.speech(datas.get(0).getWord());
            }
        }
    }

    /**
     * Takes a 1-based index, shows "index / size" and selects page index - 1. With 5 questions,
     * setIndex(5) shows "5 / 5", selects page 4 and sets the submit label. The label is only
     * changed back by onPageSelected.
     */
    private void setIndex(int index) {
        this.index.setText(index + " / " + datas.size());
        viewPager.setCurrentItem(index - 1);
        if (viewPager.getCurrentItem() >= datas.size() - 1) {
            this.next.setText("提交");
        }
    }

    /**
     * Set by onPageSelected and used up by the adapter's after-primary-item callback, so a word
     * plays once after each page change and not on every primary-item update.
     */
    boolean canSpeech;

    private void setListener() {
        adapter.setOnAfterSetPrimaryItemListener(new ExercisePictureAdapter.OnAfterSetPrimaryItemListener() {
            @Override
            public void onListener(View view, int position) {
                if (canSpeech) {
                    if (view != null) {
                        ImageView play_record = (ImageView) view.findViewById(R.id.play_record);
                        if (play_record != null)
                            MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                    }
                    // The previous page's play button image is reset before the new page's word is
                    // spoken.
                    adapter.speech(datas.get(position).getWord());
                }
                canSpeech = false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops any playback and arms canSpeech before setIndex selects the page.
                adapter.stop();
                canSpeech = true;
                setIndex(position + 1);
                // Once any page after the first is selected, backward paging stays enabled.
                // Nothing here disables it again.
                if (position > 0) {
                    viewPager.setCanPre(true);
                }
                // Unanswered questions block forward paging and show the disabled button, unless
                // the run is a teacher preview.
                if (!datas.get(position).isAnswered() && !isTeacherPreview) {
                    viewPager.setCanNext(false);
                    next.setBackgroundResource(R.mipmap.dubbing_cant_submit);
                } else {
                    viewPager.setCanNext(true);
                    next.setBackgroundResource(R.mipmap.dubbing_submit);
                }
                if (position == datas.size() - 1) {
                    if (getIntent().getBooleanExtra("isHomework", false)) {
                        next.setText("提交");
                    } else {
                        next.setText("完成练习");
                    }
                } else {
                    next.setText("下一题");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registers this activity as the click handler for next, both back buttons and the wave
        // view.
        ViewSetUtils.setOnClick(this, next, back, back_homework, voiceview);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_homework:
                onBackPressed();
                break;
            case R.id.next:
                // On the last page, the next button ends the run instead of moving forward.
                if (viewPager.getCurrentItem() == datas.size() - 1) {
                    if (isTeacherPreview) {
                        finish();
                        break;
                    }
                    if (datas.get(datas.size() - 1).isAnswered()) {
                        Intent intent;
                        if (isHomework) {
                            intent = new Intent(context, HomeworkSubmitActivity.class);
                        } else {
                            intent = new Intent(context, ExercisePictureScoreActivity.class);
                            intent.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                        }
                        // The submitted flag on the last question lets a later homework resume
                        // jump straight to the submit screen.
                        datas.get(datas.size() - 1).setSubmit(true);
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        intent.putParcelableArrayListExtra("datas", datas);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                        intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                        intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                        intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                        intent.putExtra("isHomework", isHomework);
                        intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                        intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                        intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                        intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                        intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                        intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                        intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                        intent.putExtra("isTeacherPreview", getIntent().getBooleanExtra("isTeacherPreview", false));
                        // Homework saves history, including the submitted flag, and waits for a
                        // result. Practice opens the score screen and finishes.
                        if (isHomework) {
                            HomeworkHistoryUtils.addHistory(context, taskId, datas);
                            startActivityForResult(intent, 1);
                        } else {
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        ToastUtils.show(context, "请做完最后一题!");
                    }
                    break;
                }
                // Before leaving a middle page it must be answered, unless the run is a teacher
                // preview.
                if (!datas.get(viewPager.getCurrentItem()).isAnswered() && !isTeacherPreview) {
                    ToastUtils.show(context, getString(R.string.task_finish_current));
                    break;
                }
                View view = adapter.getCurrentItemView();
                if (view != null) {
                    ImageView play_record = (ImageView) view.findViewById(R.id.play_record);
                    if (play_record != null)
                        MyBitmapUtils.display(play_record, R.mipmap.dubbing_play_record);
                }
                // Changing the page triggers onPageSelected, which updates the index, the button
                // state and canSpeech.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                break;
            case R.id.voiceview:
                // Tapping the wave view ends recording early. The score then arrives through the
                // listener, which dismisses this dialog.
                LoadingDialog.showLoadingWithText(context, "正在打分...");
                evaluator.stopEvaluating();
                viewPager.setCanTouch(true);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the submit screen is passed back up with this activity finishing;
        // result code 2 only finishes this activity.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        }
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (isHomework) {
            // Adds the active seconds to the task's total. With 120 stored, an inTime of 1000 and
            // a current time of 1045, it stores 165 and resets inTime.
            int oldTime = sp.getInt(taskId, 0);
            sp.edit().putInt(taskId, (int) (oldTime + (System.currentTimeMillis() / 1000 - inTime))).apply();
            inTime = (int) (System.currentTimeMillis() / 1000);
        }
        super.onPause();
        // Leaving the screen cancels any running evaluation and restores the record UI, the same
        // cleanup that the back button does first.
        evaluatorPause();
        CollectorUtils.onPause(this);
    }

    private void evaluatorPause() {
        // Canceling is skipped when nothing is being evaluated.
        if (evaluator != null && evaluator.isEvaluating())
            evaluator.cancel();
        voiceview.setVisibility(View.GONE);
        voiceview_text.setVisibility(View.GONE);
        button_rl.setVisibility(View.VISIBLE);
        if (currentRecord != null)
            currentRecord.setVisibility(View.VISIBLE);
        // Same rule as onError: the play button returns only when the question has a positive
        // score.
        if (datas != null && play_record != null && datas.get(viewPager.getCurrentItem()).getScore() > 0) {
            play_record.setVisibility(View.VISIBLE);
        }
        viewPager.setCanTouch(true);
        if (adapter != null)
            adapter.stop();
        IflytekUtils.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inTime = (int) (System.currentTimeMillis() / 1000);
        CollectorUtils.onResume(this);
    }

    @Override
    public void onBackPressed() {
        evaluatorPause();
        // The confirmation dialog appears after any recording attempt or in homework, and never in
        // teacher preview. Otherwise back works normally.
        if ((operated||isHomework) && !isTeacherPreview) {
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            // Homework and practice use different titles and button labels. In both modes, the
            // cancel-side button finishes the activity and the confirm-side button only closes the
            // dialog.
            if (isHomework) {
                customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
                customAlertDialog.setCancelText("确定");
                customAlertDialog.setConfirmText("取消");
            } else {
                customAlertDialog.setTitleText(getResources().getString(R.string.practice_onback));
                customAlertDialog.setCancelText("返回");
                customAlertDialog.setConfirmText("继续做题");
            }
            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customAlertDialog.dismiss();
                    finish();
                }
            });
            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            customAlertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // An evaluation still running is canceled before the adapter releases its resources.
        if (evaluator != null && evaluator.isEvaluating())
            evaluator.cancel();
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the shared permission helper before the default handling runs.
        PermissionUtils.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
