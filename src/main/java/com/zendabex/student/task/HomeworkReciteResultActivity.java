/*
 * Shows the scored result of one recitation attempt and lets the student submit either this
 * attempt or the best earlier one for the homework. onCreate reads the attempt's wav and
 * evaluation xml paths from the intent. initData then flattens the chosen passages into the
 * display text and appends this attempt to the carried-over records, xmls, scores and sentences
 * lists. Next, initResultInfo compares the attempt with any stored history_ file to fill the
 * current and highest ResultInfo cards. The card picked by the select icons sets uploadType, which
 * submit uses to send one scored entry plus merged wav and xml files through TaskModel; the shared
 * listener then deletes local files and opens the reward screen or the next unfinished homework.
 * Both cards' play buttons share one media player and currentPlayPath, and the lifecycle methods
 * stop, pause or release it.
 */
package com.zendabex.student.task;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.GuideEarPhoneDialog;
import com.zendabex.student.dialog.GuideReciteDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.bean.GuideBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.ReciteHomeworkBean;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.ui.WordClickTextView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MergeUtil;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.StringUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.TryCatchMediaPlayer;
import com.zendabex.student.utils.ViewSetUtils;
import com.zendabex.student.video.bean.LRC;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:背诵结果页 <br>
 */
public class HomeworkReciteResultActivity extends BaseActivity implements View.OnClickListener {


    ImageView back;
    ImageView guide;
    TextView redo;
    TextView tv_score;
    TextView tv_page;
    TextView tv_cost_time;
    TextView tv_title;
    TextView complete;
    ProgressBar homework_progress;
    ExpandableLayout expandable_highest;
    ExpandableLayout expandable_current;
    ExpandableLayout expandable_blank;
    private LinearLayout content_layout;
    ImageView play_history;
    TextView highest_score;
    TextView tip1;
    ImageView history_select;
    WordClickTextView history_content;
    ImageView play_current;
    TextView current_score;
    TextView tip2;
    ImageView current_select;
    WordClickTextView current_content;
    TextView current_text;
    TextView progress_text;
    ViewGroup expanded_current_content;
    ImageView expanded_current_content_image;
    ViewGroup expanded_history_content;
    ImageView expanded_history_content_image;
    /**
     * True when the finished count equals the total count from the intent. Both default to 0, so
     * it is true when neither extra is given. It picks the submit button label and is passed on by
     * redo.
     */
    boolean isLastHomework;


    /**
     * Passages chosen for recitation, as passed in. Their lines build the display text, and each
     * bean gets a score after a successful submit.
     */
    ArrayList<ContentSelectBean> contents;
    /**
     * Every line of every passage in contents, in order, flattened by initData.
     */
    List<LRC> lrcs;
    /**
     * Page numbers of the passages, skipping any bean whose page is 0. The first and last build
     * the page label, and all of them go into the submitted JSON.
     */
    private ArrayList<Integer> pages;
    /**
     * 当前评测结果
     */
    ResultInfo resultInfo;
    /**
     * 历史最高
     */
    ResultInfo highestResultInfo;
    /**
     * Wav recording of this attempt, taken from the intent.
     */
    String filePath;
    /**
     * Evaluation xml of this attempt. onCreate reads its text into resultXml before initData
     * parses it.
     */
    String xmlFilePath;
    String resultXml;
    String courseId;
    String content;
    /**
     * Base name for stored files. The best earlier attempt lives under history_ plus this name in
     * the homework xml and pcm folders.
     */
    String fileName;
    /**
     * 当前分数 *20
     */
    double currentScore = 0.0;
    TaskModel model;

    /**
     * One parser shared by initData, initResultInfo, the two card setters and submit.
     */
    XmlResultParser resultParser = new XmlResultParser();
    Pattern pattern = Pattern.compile("^[a-zA-Z]$");
    /**
     * Recitation text shown on both cards, built once in initData. It must be filled before
     * initResultInfo passes it to setSpan.
     */
    String string_content = "";
    /**
     * Shared by both cards; currentPlayPath records which recording it last loaded.
     */
    TryCatchMediaPlayer mediaPlayer;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    DeleteReciteReceiver receiver;
    boolean isHomework;

    /**
     * Recording and xml shown on the current card. playRecord compares against current_recordPath
     * to decide which icon shows pause.
     */
    String current_recordPath;
    String current_xmlPath;
    String highest_recordPath;
    String highest_xmlPath;
    String historyContent;
    /**
     * True when a history_ xml existed in initResultInfo. It then decides which expandable layout
     * the current card's header works against.
     */
    boolean hasHistory = false;
    /**
     * Created during construction on the main thread, so goNextHomeWork's delayed task runs there.
     */
    Handler handler = new Handler();
    /**
     * Heights measured after the first layout in findView; expandAnimation interpolates between
     * them.
     */
    private int currentMeasuredHeight;
    private int contentMeasuredHeight;

    // 提交哪一个版本  1 当前 2 历史最高
    int uploadType;
    /**
     * This attempt's scaled score from initData. After a successful submit it is written onto
     * every content bean, whichever card was uploaded.
     */
    int score;

    /**
     * Path last handed to playRecord. It is empty until the first play, so the first call never
     * matches a card's path.
     */
    String currentPlayPath = "";
    /**
     * Set once the server accepted the work without a full award. A later confirm then goes
     * straight to goNextHomeWork instead of submitting again.
     */
    private boolean submited = false;


    ReciteHomeworkBean reciteHomeworkBean;

    // 合并前的音源
    ArrayList<String> records;
    // 合并前的xml
    ArrayList<String> xmls;
    // 合并前的分数
    ArrayList<String> scores;
    // 合并前的内容
    ArrayList<String> sentences;
    /**
     * Created on the first guide tap and reused afterwards.
     */
    Dialog guideDialog;

    /**
     * Score on the current card, set by setCurrentView.
     */
    int current_score_;
    /**
     * Score on the highest card, set by setHistoryHighest; stays 0 when there is no history.
     */
    int history_highest_score;
    /**
     * Score actually sent, chosen from the two card scores by uploadType in submit.
     */
    int total_score;// 总分


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_recite_result);
        model = new TaskModelImp();
        contents = getIntent().getParcelableArrayListExtra("contents");
        filePath = getIntent().getStringExtra("filePath");
        xmlFilePath = getIntent().getStringExtra("xmlFilePath");
        // xmlFilePath must be present, since initData parses this text next.
        resultXml = FileUtils.readFile(new File(xmlFilePath));
        courseId = getIntent().getStringExtra("courseId");
        content = getIntent().getStringExtra("content");
        LogUtils.e("");
        fileName = getIntent().getStringExtra("fileName");
        isHomework = getIntent().getBooleanExtra("isHomework", false);
        mediaPlayer = new TryCatchMediaPlayer();
        receiver = new DeleteReciteReceiver();
        // Example: homeworkCount 5 with finishedHomeworkCount 5 gives true; 5 with 3 gives false.
        isLastHomework = getIntent().getIntExtra("homeworkCount", 0) == getIntent().getIntExtra("finishedHomeworkCount", 0);
        // Other screens can send deleteReciteHistory to have this page delete its xml and wav
        // lists; see DeleteReciteReceiver.
        registerReceiver(receiver, new IntentFilter("deleteReciteHistory"));
        // Order matters. Views must be bound before initData sets labels, and initData must build
        // string_content and the four lists before initResultInfo renders both cards.
        findView();
        initData();
        setListener();
        initResultInfo();
    }

    /**
     * 从xml文件初始化
     */
    private void initResultInfo() {
        // Fills resultInfo for the current card and highestResultInfo for the best card from files
        // on disk, then picks the default upload choice. With a history_ xml, both results are
        // scored and the higher one goes on the highest card, so the current card may end up
        // showing the older attempt. Without history, only this attempt is shown and it is
        // preselected for upload. Missing or unparsable evaluation data shows a toast and returns
        // before any card is drawn.
        int score;
        Result history_result;
        File history_xml = new File(Constants.getHomeworkXmlPath(context) + "/history_" + fileName + ".xml");
        resultInfo = new ResultInfo();
        highestResultInfo = new ResultInfo();

        if (history_xml.exists()) {
            expandable_highest.setVisibility(View.VISIBLE);
            expandable_blank.setVisibility(View.GONE);
            hasHistory = true;
            history_result = resultParser.parse(FileUtils.readFile(history_xml));
            // This attempt is read again from the homework xml folder by fileName, not from
            // xmlFilePath.
            Result result = resultParser.parse(FileUtils.readFile(new File(Constants.getHomeworkXmlPath(context) + "/" + fileName + ".xml")));
            // Both results are adjusted by KHScoreUtils.fix before the comparison, so the adjusted
            // total_score values decide the order.
            KHScoreUtils.fix(getApplicationContext(), history_result);
            KHScoreUtils.fix(getApplicationContext(), result);
            // When the history scores strictly lower, the cards swap: this attempt becomes the
            // highest card and the history becomes the current card. On a tie this attempt stays
            // on the current card. Scores are total_score times 20 cut to int; for example, 4.37
            // gives 87.
            if (history_result.total_score < result.total_score) {
                highestResultInfo.setScore((int) (result.total_score * 20));
                highestResultInfo.setResult(result);
                highestResultInfo.setWavPath(filePath);
                highestResultInfo.setXmlPath(xmlFilePath);
                resultInfo.setScore((int) (history_result.total_score * 20));
                resultInfo.setResult(history_result);
                resultInfo.setXmlPath(Constants.getHomeworkXmlPath(context) + "/history_" + fileName + ".xml");
                resultInfo.setWavPath(Constants.getHomeworkPcmPath(context) + "/history_" + fileName + ".wav");
            } else {
                resultInfo.setScore((int) (result.total_score * 20));
                resultInfo.setResult(result);
                resultInfo.setWavPath(filePath);
                resultInfo.setXmlPath(xmlFilePath);
                highestResultInfo.setScore((int) (history_result.total_score * 20));
                highestResultInfo.setResult(history_result);
                highestResultInfo.setXmlPath(Constants.getHomeworkXmlPath(context) + "/history_" + fileName + ".xml");
                highestResultInfo.setWavPath(Constants.getHomeworkPcmPath(context) + "/history_" + fileName + ".wav");
            }
            setHistoryHighest(highestResultInfo);
            // hasHistory was just set true in this branch, so the homework flow labels the current
            // card 历史背诵. Otherwise the label follows whether the cards were swapped.
            if (getIntent().getBooleanExtra("fromHomework", false)) {
                if (hasHistory) {
                    current_text.setText("历史背诵");
                } else {
                    current_text.setText("最高分");
                }
            } else {
                if (history_result.total_score < result.total_score) {
                    current_text.setText("历史背诵");
                } else {
                    current_text.setText("本次背诵");
                }
            }
        } else {
            File current_xml = new File(xmlFilePath);
            // No history file, so this attempt is the only candidate.
            if (current_xml.exists()) {
                Result current_result = resultParser.parse(FileUtils.readFile(current_xml));
                if (current_result != null) {
                    KHScoreUtils.fix(getApplicationContext(), current_result);
                    score = (int) (current_result.total_score * 20);
                    resultInfo.setScore(score);
                    resultInfo.setResult(current_result);
                    resultInfo.setXmlPath(xmlFilePath);
                    resultInfo.setWavPath(filePath);
                    expandable_highest.setVisibility(View.GONE);
                    expandable_blank.setVisibility(View.VISIBLE);
                    hasHistory = false;
                    // Preselects this attempt for upload and hides its select icon, because with a
                    // single card there is no choice to make.
                    uploadType = 1;
                    current_select.setVisibility(View.GONE);
                    complete.setAlpha(1.0f);
                    if (getIntent().getBooleanExtra("fromHomework", false)) {
                        if (hasHistory) {
                            current_text.setText("历史背诵");
                        } else {
                            current_text.setText("最高分");
                        }
                    } else {
                        current_text.setText("本次背诵");
                    }
                } else {
                    // Returns before setCurrentView, so the cards keep their layout defaults and
                    // uploadType stays 0.
                    ToastUtils.show(context, "评测文件不存在，请重新评测");
                    return;
                }
            } else {
                ToastUtils.show(context, "评测文件不存在，请重新评测");
                return;
            }
        }
        setCurrentView(resultInfo);
        // Without history, the blank layout is toggled open and the arrow turned to match. With
        // history, the select for the higher score is clicked in code, which sets uploadType and
        // tv_score. Example: current 72 and highest 85 clicks history_select, giving uploadType 2;
        // equal scores click current_select, giving uploadType 1.
        if (!hasHistory) {
            expanded_current_content_image.setRotation(180);
            expandable_blank.toggle();
            tv_score.setText("" + current_score_);
        } else {
            if (current_score_ < history_highest_score) {
                history_select.performClick();
            } else {
                current_select.performClick();
            }
        }
        // A non-empty resultXml extra brings up the noise dialog, passing the current card's
        // score.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("resultXml"))) {
            HomeworkUtils.showNoisyDialog(new GuideEarPhoneDialog(context), resultInfo.score, 2);
        }
    }

    /**
     * 配置当前成绩展示方式
     *
     * @param resultInfo
     */
    private void setCurrentView(final ResultInfo resultInfo) {
        // Fills the current card from resultInfo and binds its select and play icons. The
        // listeners capture this ResultInfo, so the card always plays the wav it was given here.
        Result result = resultInfo.getResult();
        current_score_ = resultInfo.getScore();
        current_score.setText(current_score_ + "");
        HomeworkUtils.showTips(tip2, result, false);
        current_recordPath = resultInfo.getWavPath();
        current_xmlPath = resultInfo.getXmlPath();
        // Choosing this card sets uploadType 1, swaps the two select icons and shows its score as
        // the total.
        current_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadType = 1;
                MyBitmapUtils.display(history_select, R.mipmap.history_select);
                MyBitmapUtils.display(current_select, R.mipmap.history_selected);
                tv_score.setText(current_score_ + "");
                complete.setAlpha(1.0f);
            }
        });
        HomeworkUtils.setWordClickInfo(current_content, result, current_recordPath);
        setSpan(result, current_content, string_content);
        // A tap while this card's own recording plays stops it. In any other state the path goes
        // to playRecord, which also stops the other card's playback.
        play_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying() && currentPlayPath.equals(resultInfo.getWavPath())) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_current, R.mipmap.recite_play);
                } else {
                    playRecord(resultInfo.getWavPath());
                }
            }
        });
        // The dictionary guide appears only when the result has a poorly pronounced word and
        // GuideUtils still reports word_dictionary as needed.
        if (HomeworkUtils.hasBadWordPronunciation(result)) {
            if (GuideUtils.needGuide(context, "word_dictionary")) {
                showWordDictionaryGuide();
            }
        }
    }

    /**
     * 配置历史最高分展示方式
     *
     * @param resultInfo
     */
    private void setHistoryHighest(final ResultInfo resultInfo) {
        // Mirrors setCurrentView for the highest card; choosing this card sets uploadType 2 and
        // shows its score.
        Result result = resultInfo.getResult();
        history_highest_score = resultInfo.getScore();
        highest_score.setText(history_highest_score + "");
        HomeworkUtils.showTips(tip1, result, false);
        highest_recordPath = resultInfo.getWavPath();
        highest_xmlPath = resultInfo.getXmlPath();
        history_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadType = 2;
                MyBitmapUtils.display(history_select, R.mipmap.history_selected);
                MyBitmapUtils.display(current_select, R.mipmap.history_select);
                tv_score.setText(history_highest_score + "");
                complete.setAlpha(1.0f);
            }
        });
        HomeworkUtils.setWordClickInfo(history_content, result, highest_recordPath);
        history_content.setText("");
        setSpan(result, history_content, string_content);
        play_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying() && currentPlayPath.equals(resultInfo.getWavPath())) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_history, R.mipmap.recite_play);
                } else {
                    playRecord(resultInfo.getWavPath());
                }
            }
        });
    }

    // 初始化数据
    private void initData() {
        // Builds the display text from the passages, scores this attempt, and appends it to the
        // four lists carried between attempts.
        lrcs = new ArrayList<>();
        pages = new ArrayList<>();
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                ContentSelectBean bean = contents.get(i);
                lrcs.addAll(bean.getContents());
                // A page of 0 counts as no page and is left out.
                if (bean.getPage() != 0) {
                    pages.add(bean.getPage());
                }
            }
        }
        for (int i = 0; i < lrcs.size(); i++) {
            // Each line gets a four-space indent and a blank line after it. For example, lines A
            // and B become four spaces, A, two newlines, four spaces, B, two newlines.
            string_content += "    " + lrcs.get(i).getContent() + "\n\n";
        }
        // A null result shows a toast and closes the page.
        Result result = resultParser.parse(resultXml);
        if (result == null) {
            ToastUtils.show(context, "读取评测文件失败，请重新读。");
            finish();
            return;
        }
        KHScoreUtils.fix(getApplicationContext(), result);
        // currentScore keeps the fraction and is what goes into scores, while score is the int
        // cut. For example, 4.37 gives 87.4 and 87.
        currentScore = result.total_score * 20;
        score = (int) (result.total_score * 20);
        historyContent = string_content;
        // These four lists come from the intent and stay index-aligned, one entry per earlier
        // attempt, with this attempt appended last. All four extras must be present, since add is
        // called on them directly. redo removes the last entry again.
        records = getIntent().getStringArrayListExtra("records");
        xmls = getIntent().getStringArrayListExtra("xmls");
        scores = getIntent().getStringArrayListExtra("scores");
        records.add(filePath);
        xmls.add(xmlFilePath);
        scores.add(currentScore + "");
        sentences = getIntent().getStringArrayListExtra("sentences");
        sentences.add(content);
        tv_title.setText(getIntent().getStringExtra("video_name"));
        // Time spent is read from the shared preferences under messageId, defaults to 0, and is
        // cleared after a successful submit.
        tv_cost_time.setText(StringUtils.secondFormat(sp.getInt(getIntent().getStringExtra("messageId"), 0)));
        // Example: pages 12, 13 and 15 show P12-15, a single page 12 shows P12, and no pages
        // leaves the label as laid out.
        if (pages.size() >= 2) {
            tv_page.setText("P" + pages.get(0) + "-" + pages.get(pages.size() - 1));
        } else if (pages.size() == 1) {
            tv_page.setText("P" + String.valueOf(pages.get(0)));
        }
    }

    /**
     * Routes taps on back, complete, redo, guide and both expand headers to onClick.
     */
    private void setListener() {
        back.setOnClickListener(this);
        ViewSetUtils.setOnClick(this, back, complete, redo, guide, expanded_history_content, expanded_current_content);
    }

    // 填充背诵内容
    private void setSpan(final Result result, WordClickTextView content, String string_content) {
        // Both cards use the same full text; HomeworkUtils.setSpan styles it from this result's
        // sentences, and the text size is the AutoUtils-scaled 52 in pixels.
        final SpannableString spannableString = new SpannableString(string_content);
        HomeworkUtils.setSpan(context, result.sentences, spannableString);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        content.setText(spannableString);
    }

    private void findView() {
        // Binds every view and sets the progress bar, the progress text and the submit label from
        // the intent counts.
        back = (ImageView) findViewById(R.id.back);
        guide = (ImageView) findViewById(R.id.guide);
        redo = (TextView) findViewById(R.id.redo);
        tv_score = (TextView) findViewById(R.id.score);
        tv_page = (TextView) findViewById(R.id.page);
        tv_cost_time = (TextView) findViewById(R.id.cost_time);
        tv_title = (TextView) findViewById(R.id.title);
        complete = (TextView) findViewById(R.id.complete);
        homework_progress = (ProgressBar) findViewById(R.id.homework_progress);
        expandable_highest = (ExpandableLayout) findViewById(R.id.expandable_highest);
        expandable_current = (ExpandableLayout) findViewById(R.id.expandable_current);
        expandable_blank = (ExpandableLayout) findViewById(R.id.expandable_blank);
        content_layout = (LinearLayout) findViewById(R.id.content);
        play_history = (ImageView) findViewById(R.id.play_history);
        highest_score = (TextView) findViewById(R.id.highest_score);
        tip1 = (TextView) findViewById(R.id.tip1);
        history_select = (ImageView) findViewById(R.id.history_select);
        history_content = (WordClickTextView) findViewById(R.id.history_content);
        expanded_history_content = (ViewGroup) findViewById(R.id.expanded_history_content);
        expanded_history_content_image = (ImageView) findViewById(R.id.expanded_history_content_image);
        play_current = (ImageView) findViewById(R.id.play_current);
        current_score = (TextView) findViewById(R.id.current_score);
        tip2 = (TextView) findViewById(R.id.tip2);
        current_select = (ImageView) findViewById(R.id.current_select);
        current_content = (WordClickTextView) findViewById(R.id.current_content);
        expanded_current_content = (ViewGroup) findViewById(R.id.expanded_current_content);
        expanded_current_content_image = (ImageView) findViewById(R.id.expanded_current_content_image);
        current_text = (TextView) findViewById(R.id.current_text);
        progress_text = (TextView) findViewById(R.id.progress_text);
        redo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        current_content.setSource("recitation");
        history_content.setSource("recitation");
        homework_progress.setMax(getIntent().getIntExtra("homeworkCount", 0));
        homework_progress.setProgress(getIntent().getIntExtra("finishedHomeworkCount", 0));
        progress_text.setText("完成进度 " + getIntent().getIntExtra("finishedHomeworkCount", 0) + "/" + getIntent().getIntExtra("homeworkCount", 0));
        // The label tells whether submitting continues to another homework or completes the set.
        if (!isLastHomework) {
            complete.setText("提交继续");
        } else {
            complete.setText("提交完成");
        }
        // Heights are read in a posted task because they are zero until the first layout pass, and
        // expandAnimation relies on both values.
        content_layout.post(new Runnable() {
            @Override
            public void run() {
                contentMeasuredHeight = content_layout.getHeight() - content_layout.getPaddingTop() - content_layout.getPaddingBottom();
                currentMeasuredHeight = expandable_current.getHeight();
            }
        });

    }

    /**
     * Guards expandAnimation against overlapping runs.
     */
    boolean expanding;

    /**
     * Animates a card's height and its arrow over 300 ms. Height runs from the collapsed height
     * toward the content area less a 34-unit top margin; with collapsed 200, content 1000 and
     * margin 34 it is 200 at 0, 583 at 0.5 and 966 at 1. The arrow turns from 0 to 180 degrees.
     * expanding clears on a frame whose value reaches 1.0, which is the last frame when expanding
     * and the first frame when collapsing.
     */
    private void expandAnimation(final View expandView, final ImageView image, boolean expand) {
        if (expanding) {
            return;
        }
        expanding = true;
        ValueAnimator valueAnimator;
        if (expand) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            valueAnimator = ValueAnimator.ofFloat(1, 0);
        }
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                image.setRotation(180 * (Float) animation.getAnimatedValue());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (currentMeasuredHeight + ((contentMeasuredHeight - currentMeasuredHeight - AutoUtils.getPercentHeightSize(34)) * (Float) animation.getAnimatedValue())));
                // Each frame builds fresh layout params, so the top margin is set again every
                // time.
                params.topMargin = AutoUtils.getPercentHeightSize(34);
                expandView.setLayoutParams(params);
                if ((Float) animation.getAnimatedValue() >= 1.0f) {
                    expanding = false;
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.recite_play:
                playRecord(filePath);
                break;
            case R.id.complete:
                // Drops repeated taps that ViewSetUtils counts as too fast.
                if (ViewSetUtils.isFastClick(R.id.complete)) {
                    return;
                }
                // uploadType 0 means no card has been chosen.
                if (uploadType == 0) {
                    ToastUtils.show(context, "请先选择提交内容");
                    return;
                }
                // Stops any playback and resets both play icons before asking for confirmation.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_current, R.mipmap.recite_play);
                    MyBitmapUtils.display(play_history, R.mipmap.recite_play);
                }
                final CustomAlertDialog dialog = new CustomAlertDialog(context);
                // The title shows the chosen card's score; for example, uploadType 2 with a
                // highest score of 85 reads 确认提交85分.
                dialog.setTitleText("确认提交" + (uploadType == 1 ? current_score_ : history_highest_score) + "分，\n提交后无法撤回");
                dialog.setConfirmText("提交");
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After a submit the server accepted, confirming again only moves on and
                        // does not upload a second time.
                        if (submited) {
                            goNextHomeWork();
                        } else {
                            submit();
                        }
                    }
                });
                dialog.show();
                if (mediaPlayer.isPlaying() && currentPlayPath.equals(resultInfo.getWavPath())) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_history, R.mipmap.recite_play);
                    return;
                }
                if (mediaPlayer.isPlaying() && currentPlayPath.equals(resultInfo.getWavPath())) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_current, R.mipmap.recite_play);
                    return;
                }
                break;
            case R.id.redo:
                // Removes the entries initData appended for this attempt, then reopens the recite
                // screen with the same extras. isHomework is put twice, and the later value from
                // the incoming intent is the one kept.
                if (records.size() != 0) records.remove(records.size() - 1);
                if (xmls.size() != 0) xmls.remove(xmls.size() - 1);
                if (scores.size() != 0) scores.remove(scores.size() - 1);
                if (sentences.size() != 0) sentences.remove(sentences.size() - 1);
                Intent intent = new Intent(context, HomeworkReciteActivity.class);
                intent.putParcelableArrayListExtra("contents", contents);
                intent.putExtra("isHomework", true);
                intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                intent.putStringArrayListExtra("xmls", getIntent().getStringArrayListExtra("xmls"));
                intent.putStringArrayListExtra("records", getIntent().getStringArrayListExtra("records"));
                intent.putStringArrayListExtra("scores", getIntent().getStringArrayListExtra("scores"));
                intent.putStringArrayListExtra("sentences", getIntent().getStringArrayListExtra("sentences"));
                intent.putExtra("canCommit", getIntent().getBooleanExtra("canCommit", false));
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent.putExtra("isLastHomework", isLastHomework);
                intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                intent.putExtra("isHomework", getIntent().getBooleanExtra("isHomework", false));
                intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                startActivity(intent);
                // 当setResult是2
                setResult(2);
                finish();
                break;
            case R.id.guide:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    MyBitmapUtils.display(play_current, R.mipmap.recite_play);
                    MyBitmapUtils.display(play_history, R.mipmap.recite_play);
                }
                // The guide dialog is built once and shown again on later taps.
                if (guideDialog == null) {
                    guideDialog = new GuideReciteDialog(context);
                    guideDialog.show();
                } else {
                    guideDialog.show();
                }
                break;
            case R.id.expanded_current_content:
                // Without history, the current card works against the blank layout; with history,
                // it works against the highest card. The current card expands when the other
                // layout is open, just before that layout is toggled.
                if (!hasHistory) {
                    expandAnimation(expandable_current, expanded_current_content_image, expandable_blank.isExpanded());
                    expandable_blank.toggle();
                } else {
                    expandAnimation(expandable_current, expanded_current_content_image, expandable_highest.isExpanded());
                    expandable_highest.toggle();
                }
                // The tag alternates between opened and open on each tap; with no tag set, the
                // first tap sets opened.
                if ("opened".equals(expanded_current_content.getTag())) {
                    expanded_current_content.setTag("open");
                } else {
                    expanded_current_content.setTag("opened");
                }
                break;
            case R.id.expanded_history_content:
                // The highest card grows while the current card is open, and the current card is
                // then toggled.
                expandAnimation(expandable_highest, expanded_history_content_image, expandable_current.isExpanded());
                expandable_current.toggle();
                if ("opened".equals(expanded_history_content.getTag())) {
                    expanded_history_content.setTag("open");
                } else {
                    expanded_history_content.setTag("opened");
                }
                break;
            default:
                break;
        }
    }


    private void goNextHomeWork() {
        // Waits 500 ms, then asks HomeworkUtils to open the next unfinished homework in the same
        // task block. This page finishes whether that request succeeds or fails.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("TaskComplete", "[" + System.currentTimeMillis() + "]开始查询下一个作业...");
                String messageId = getIntent().getStringExtra("messageId");
                HomeworkUtils.gotoNextUnfinishedHomeworkByTaskBlockId(context, messageId, getIntent().getStringExtra("taskBlockId"), getIntent().getStringExtra("courseId"), new OnRequestListener() {
                    @Override
                    public void onSuccess(Object arg0) {
                        finish();
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        finish();
                    }
                });
            }
        }, 500);
    }


    /**
     * Receives the commit response for every branch of submit.
     */
    OnRequestListener listener = new OnRequestListener<String>() {

        @Override
        public void onFail(ErrorResult error) {
            // On failure the loading dialog closes and the network error is shown. submited stays
            // false, so the next confirm submits again.
            LoadingDialog.dismissLoading();
            MyHttpUtils.onError(context, error, getString(R.string.network_fail));
        }

        @Override
        public void onSuccess(String result) {
            LogUtils.e("提交背诵作业返回:" + result);
            // Clears the stored time for this homework.
            sp.edit().remove(getIntent().getStringExtra("messageId")).apply();
            final TaskResultBean bean = GsonUtils.fromJson(result, TaskResultBean.class);
            // Each passage bean gets score, this attempt's scaled score from initData.
            for (int i = 0; i < contents.size(); i++) {
                contents.get(i).setScore(score);
            }

            if (reciteHomeworkBean != null) {
                xmls.add(reciteHomeworkBean.getXmlPath());
                records.add(reciteHomeworkBean.getWavPath());
            }
            // xmls and records hold the files submit just uploaded, plus reciteHomeworkBean's pair
            // when it is set, so these calls delete them locally.
            FileUtils.removeFileList(xmls);
            FileUtils.removeFileList(records);
            PracticeHistoryUtils.removeByTaskId(context, getIntent().getStringExtra("messageId"));
            sendBroadcast(new Intent("homworkContentSelecte"));

            // After this broadcast, a missing award, zero coins or zero exp all count as no
            // reward: a success toast, submited set true and a move to the next homework. Only
            // when both coins and exp are non-zero does the reward screen open.
            sendBroadcast(new Intent("refreshHomeworkDetail"));
            // 跟新列表
            if (bean.getResult().getAward() == null || bean.getResult().getAward().getIncrease_coin() == 0 || bean.getResult().getAward().getIncrease_exp() == 0) {
                ToastUtils.showSuccess(getString(R.string.submit_success));
                submited = true;
                LogUtils.d("TaskComplete", "[" + System.currentTimeMillis() + "]提交完成作业，taskType:recitation，taskId:" + getIntent().getStringExtra("messageId"));
                goNextHomeWork();
            } else {
                // Reward path: opens RewardActivity with request code 1 and then deletes this
                // attempt's files and the history pair. onActivityResult finishes this page when
                // the reward screen returns.
                sendBroadcast(new Intent("homworkFinish"));
                Intent intent = new Intent(context, RewardActivity.class);
                intent.putExtra("get_coin", bean.getResult().getAward().getIncrease_coin());
                intent.putExtra("get_exp", bean.getResult().getAward().getIncrease_exp());
                intent.putExtra("score", bean.getResult().getScore());
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("isLastHomework", bean.getResult().getTotal() == 0);
                intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                intent.putExtra("extra_coin", bean.getResult().getAward().getExtra_coin());
                intent.putExtra("extra_exp", bean.getResult().getAward().getExtra_exp());
                intent.putExtra("isHomework", true);
                startActivityForResult(intent, 1);
                removeHistoryAndFile();
                LoadingDialog.dismissLoading();
            }

        }
    };

    /**
     * 提交作业
     */
    private void submit() {
        // Sends only the chosen card. xmls and records are emptied and refilled with that card's
        // xml and wav, so the loop below builds one JSON object and each merge gets one file.
        // total_score takes the chosen card's score.
        total_score = 0;
        final JSONArray array = new JSONArray();
        xmls.clear();
        records.clear();
        if (uploadType == 2) {
            xmls.add(highestResultInfo.getXmlPath());
            records.add(highestResultInfo.getWavPath());
            total_score = history_highest_score;
        } else if (uploadType == 1) {
            xmls.add(resultInfo.getXmlPath());
            records.add(resultInfo.getWavPath());
            total_score = current_score_;
        } else {
            if (total_score < 0 || total_score > 100) {
                ToastUtils.show(context, "分数异常，请重做此项~");
                removeHistoryAndFile();
                return;
            }
        }

        // Each entry pairs the xml at index i with the sentences entry at the same index. A file
        // that fails to read or parse is logged and left out of the array.
        for (int i = 0; i < xmls.size(); i++) {
            try {
                String s = FileUtils.fileToString(xmls.get(i));
                Result result = resultParser.parse(s);
                // fix both adjusts the result and returns the iFlyScore and optType sent with it.
                KHScoreUtils.KHScoreBean scoreBean = KHScoreUtils.fix(getApplicationContext(), result);
                int score_ = (int) (result.total_score * 20);
                JSONObject object = new JSONObject();

                object.put("content", sentences.get(i));
                object.put("score", score_);
                object.put("iFlyScore", scoreBean.getiFlyScore());
                object.put("optType", scoreBean.getOptType());
                if (pages.size() > 0) {
                    JSONArray pageArray = new JSONArray();
                    for (int k = 0; k < pages.size(); k++) {
                        pageArray.put(pages.get(k));
                    }
                    object.put("pages", pageArray);
                }
                JSONArray sentencesArray = new JSONArray();
                for (int k = 0; k < result.sentences.size(); k++) {
                    JSONArray words_array = new JSONArray();
                    Sentence sentence = result.sentences.get(k);
                    for (int j = 0; j < sentence.words.size(); j++) {
                        JSONObject words_json = new JSONObject();
                        String word = sentence.words.get(j).content.toLowerCase().toString();
                        // Lower-cased tokens sil, silv and fil are skipped. Each remaining word's
                        // score is scaled by 20, like the total.
                        if (word.equals("sil") || word.equals("silv") || word.equals("fil")) {
                            continue;
                        }
                        words_json.put("content", word);
                        words_json.put("score", (int) (sentence.words.get(j).total_score * 20));
                        words_array.put(words_json);
                    }
                    sentencesArray.put(words_array);
                }
                object.put("sentences", sentencesArray);
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The body has the shape sentences: [ {content, score, iFlyScore, optType, pages,
        // sentences: [[{content, score}, ...], ...]} ], and pages appears only when any were
        // collected.
        final JSONObject json = new JSONObject();
        try {
            json.put("sentences", array);
            LogUtils.e("json:", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Merges the wav list into messageId_all.wav, then the xml list into messageId_all.xml,
        // and commits in every branch. Each merge that succeeds uploads its single merged file,
        // and each one that fails uploads the unmerged list instead. The practice history entry is
        // added before each commit.
        MergeUtil.mergeWav(records, Constants.getHomeworkPcmPath(context) + "/" + getIntent().getStringExtra("messageId") + "_all.wav", new OnRequestListener() {
            @Override
            public void onSuccess(Object arg0) {
                final List<String> wavList = new ArrayList<>();
                wavList.add(Constants.getHomeworkPcmPath(context) + "/" + getIntent().getStringExtra("messageId") + "_all.wav");
                MergeUtil.mergeXmlByFile(xmls, Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("messageId") + "_all.xml", new OnRequestListener() {
                    @Override
                    public void onSuccess(Object r) {
                        List<String> xmlList = new ArrayList<>();
                        xmlList.add(Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("messageId") + "_all.xml");
                        PracticeHistoryUtils.addHistory(context, getIntent().getStringExtra("messageId"), fileName);
                        // The last argument is the stored time for this homework, defaulting to 0.
                        model.commitHomework(context, "recitation", total_score,
                                getIntent().getStringExtra("messageId"), json, xmlList, wavList, listener, sp.getInt(getIntent().getStringExtra("messageId"), 0));
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        PracticeHistoryUtils.addHistory(context, getIntent().getStringExtra("messageId"), fileName);
                        model.commitHomework(context, "recitation", total_score,
                                getIntent().getStringExtra("messageId"), json, xmls, wavList, listener, sp.getInt(getIntent().getStringExtra("messageId"), 0));
                    }
                });

            }

            @Override
            public void onFail(ErrorResult error) {

                MergeUtil.mergeXmlByFile(xmls, Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("messageId") + "_all.xml", new OnRequestListener() {
                    @Override
                    public void onSuccess(Object r) {
                        List<String> xmlList = new ArrayList<>();
                        xmlList.add(Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("messageId") + "_all.xml");
                        PracticeHistoryUtils.addHistory(context, getIntent().getStringExtra("messageId"), fileName);
                        model.commitHomework(context, "recitation", total_score,
                                getIntent().getStringExtra("messageId"), json, xmlList, records, listener, sp.getInt(getIntent().getStringExtra("messageId"), 0));
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        PracticeHistoryUtils.addHistory(context, getIntent().getStringExtra("messageId"), fileName);
                        model.commitHomework(context, "recitation", total_score,
                                getIntent().getStringExtra("messageId"), json, xmls, records, listener, sp.getInt(getIntent().getStringExtra("messageId"), 0));
                    }
                });

            }
        });
    }

    /**
     * 播放记录
     *
     * @param path
     */
    private void playRecord(String path) {

        // Switching to a different path stops whatever is playing and resets both icons.
        if (!currentPlayPath.equals(path)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                MyBitmapUtils.display(play_current, R.mipmap.recite_play);
                MyBitmapUtils.display(play_history, R.mipmap.recite_play);
            }
        }
        currentPlayPath = path;
        // Reached only while the same path is still playing, in which case it pauses. A paused
        // player reports not playing, so the next call resets and starts from the beginning rather
        // than resuming.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            MyBitmapUtils.display(play_current, R.mipmap.recite_play);
            MyBitmapUtils.display(play_history, R.mipmap.recite_play);
        } else {
            try {
                // The player is reset before each new data source. prepare runs synchronously, and
                // start is left to the prepared listener set just below.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MyBitmapUtils.display(play_current, R.mipmap.recite_play);
                        MyBitmapUtils.display(play_history, R.mipmap.recite_play);
                    }
                });
                // The pause icon goes on the current card when the path is its recording,
                // otherwise on the highest card.
                if (path.equals(current_recordPath)) {
                    MyBitmapUtils.display(play_current, R.mipmap.recite_pause);
                } else {
                    MyBitmapUtils.display(play_history, R.mipmap.recite_pause);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(context, "播放录音出错!");
            }

        }

    }


    /**
     * Holds one card's parsed result, its score as total_score times 20 cut to int, and the wav
     * and xml paths that are played and uploaded for it.
     */
    public class ResultInfo {
        private Result result;
        private int score;
        private String wavPath;
        private String xmlPath;

        public Result getResult() {
            return result;
        }

        public int getScore() {
            return score;
        }

        public String getWavPath() {
            return wavPath;
        }

        public String getXmlPath() {
            return xmlPath;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setWavPath(String wavPath) {
            this.wavPath = wavPath;
        }

        public void setXmlPath(String xmlPath) {
            this.xmlPath = xmlPath;
        }

    }

    /**
     * 展示带词典功能的引导图
     */
    private void showWordDictionaryGuide() {
        // Builds one guide image, placed using half the screen height and AutoUtils-scaled sizes.
        // Dismissing it records word_dictionary with GuideUtils, the key setCurrentView checks.
        List<GuideBean> list = new ArrayList<>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        list.add(new GuideBean(R.mipmap.guide_word_dictionary, AutoUtils.getPercentWidthSize(200), height / 2, AutoUtils.getPercentWidthSize(687), AutoUtils.getPercentHeightSize(166)));
        GuideDialog guideDialog = new GuideDialog(context, list);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GuideUtils.setGuide(context, "word_dictionary");
            }
        });
        guideDialog.setFullScreen(false);
        guideDialog.show();
    }

    /**
     * On a deleteReciteHistory broadcast, deletes every file in xmls and records and drops the
     * practice history, keyed by messageId for homework and by courseId otherwise.
     */
    public class DeleteReciteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 删除临时文件之前的xml和wav
            FileUtils.removeFileList(xmls);
            FileUtils.removeFileList(records);
            if (isHomework) {
                // 删除背诵评测历史信息
                PracticeHistoryUtils.removeByTaskId(context, getIntent().getStringExtra("messageId"));
            } else {
                PracticeHistoryUtils.removeByTaskId(context, courseId);
            }
        }
    }

    /**
     * 删除历史背诵信息和当前的本地缓存文件
     */
    private void removeHistoryAndFile() {
        // Deletes this attempt's xml and wav and the history_ pair, so the next result page for
        // fileName finds no history file.
        FileUtils.deleteFile(xmlFilePath);
        FileUtils.deleteFile(Constants.getHomeworkXmlPath(context) + "/" + "history_" + fileName + ".xml");
        FileUtils.deleteFile(filePath);
        FileUtils.deleteFile(Constants.getHomeworkPcmPath(context) + "/" + "history_" + fileName + ".wav");
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. The dialog's cancel button, labelled 确定, broadcasts
        // homworkContentSelecte and finishes; the confirm button, labelled 取消, only closes the
        // dialog.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            MyBitmapUtils.display(play_current, R.mipmap.recite_play);
            MyBitmapUtils.display(play_history, R.mipmap.recite_play);
        }
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitleText(getResources().getString(R.string.homework_onback));
        dialog.setCancelText("确定");
        dialog.setConfirmText("取消");
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                sendBroadcast(new Intent("homworkContentSelecte"));
                finish();
            }
        });
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, then stops and releases the player; mediaPlayer is null after
        // this.
        unregisterReceiver(receiver);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
        // Playback pauses when the page leaves the foreground, and both icons return to play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            MyBitmapUtils.display(play_current, R.mipmap.recite_play);
            MyBitmapUtils.display(play_history, R.mipmap.recite_play);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("reciteresult   requestCode:" + requestCode + "    resultCode:" + resultCode);
        // Request code 1 is the reward screen; when it returns, this page passes result 1 back and
        // closes.
        if (requestCode == 1) {
            setResult(1);
            finish();
        }
    }
}
