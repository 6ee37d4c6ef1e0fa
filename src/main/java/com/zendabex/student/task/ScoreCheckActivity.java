/*
 * Shows the scores from one dubbing page before it is handed in, and submits either the current
 * attempt or the best earlier attempts. onCreate reads the sentences, recordings and evaluation
 * XMLs from the intent, and initResult rebuilds a best-score set from stored practice history.
 * When a full best set exists and its score differs, both result lists are shown and the student
 * picks one with the select icons, which sets uploadType and total_score. On "complete", the
 * current attempt is sent as is; the best attempt is first merged into one WAV and one XML on an
 * IO thread and then sent. The shared listener clears local history and files, then moves on to
 * the next homework or to the reward screen.
 */
package com.zendabex.student.task;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideReciteDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.PromptDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.XmlResultParser;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.task.adapter.ScoreCheckAdapter;
import com.zendabex.student.task.bean.TaskResultBean;
import com.zendabex.student.task.model.TaskModel;
import com.zendabex.student.task.model.TaskModelImp;
import com.zendabex.student.ui.ScrollViewInScroll;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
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
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCheckActivity extends BaseActivity implements View.OnClickListener {

    ImageView back, guide;
    TextView tv_score, tv_page, cost_time, redo, complete;
    private LinearLayout content_layout;
    ProgressBar homework_progress;
    TextView progress_text;
    TextView title;

    /**
     * Inner height of content_layout, without padding, measured after the first layout pass; it is
     * the full height an expanding panel grows to in expandAnimation.
     */
    private int contentMeasuredHeight;

    ExpandableLayout expandable_highest;
    TextView tv_highest_score;
    ImageView img_highest_select;
    ListView highest_listview;
    ViewGroup expanded_highest_content;
    ImageView expanded_highest_content_image;

    ExpandableLayout expandable_current;
    TextView tv_current_score;
    ImageView img_current_select;
    ListView current_listview;
    ViewGroup expanded_current_content;
    ImageView expanded_current_content_image;
    ScrollViewInScroll highest_content, current_content;
    ViewGroup highest_help;

    ExpandableLayout expandable_blank;

    TaskModel model;

    String taskId;
    String content;
    /**
     * Two submission payloads: currentJsonObject is the "content" extra parsed as it came in, and
     * higestJsonObject is built in initResult from stored best results; each holds a "sentences"
     * array.
     */
    JSONObject currentJsonObject, higestJsonObject;
    /**
     * Per-sentence evaluation XML paths and recording paths, in sentence order; index i in the
     * current lists matches sentence i in datas.
     */
    ArrayList<String> currentXmls, higestXmls;
    ArrayList<String> currentRecords, higestRecords;

    /**
     * Optional single-file versions of the recordings and XMLs; the current pair comes from the
     * intent, and the highest pair is filled by commitHighestScore just before it submits.
     */
    ArrayList<String> mergedCurrentXmls, mergedHigestXmls;
    ArrayList<String> mergedCurrentRecords, mergedHigestRecords;

    /**
     * datas holds one JSON object per sentence of the current attempt; highestDatas holds only the
     * sentences that have a stored best result.
     */
    List<JSONObject> datas, highestDatas;
    ScoreCheckAdapter currentAdapter, highestAdapter;

    // 0表示未选择类型 1表示selectCurrent，2表示selectHighest
    int uploadType;

    // 总分（最高分及当前分），最高分，当前分
    int total_score, highest_score, current_score;

    JSONArray contents;

    boolean isHomework;
    /**
     * True when the finished count from the intent equals the total homework count; only the
     * submit button label depends on it.
     */
    boolean isLastHomework;

    /**
     * Guard that drops new panel animations while one is running; it is set when an animation
     * starts and cleared in the update listener once the animated value reaches 1.0.
     */
    boolean expanding;

    int page;

    /**
     * Height of the current-result panel in its resting state, taken in the same post() callback
     * as contentMeasuredHeight; it is the start height for panel animations.
     */
    private int currentMeasuredHeight;

    /**
     * One player serves both lists, so starting a clip in either list stops whatever was playing
     * before.
     */
    private TryCatchMediaPlayer mediaPlayer;

    /**
     * Play icon of the clip now playing, so its icon can be switched back when playback stops or
     * another clip starts; it is null after a clip finishes.
     */
    private ImageView lastVoiceView;

    Handler handler = new Handler();

    /**
     * Set once the homework is submitted or the student confirms leaving; finish() turns it into
     * result code 2.
     */
    boolean isFinish;

    /**
     * Output paths of the merged best-score WAV and XML, built in initResult from course id,
     * message id and page; commitHighestScore writes them, and removeHistory deletes the same
     * names.
     */
    String allHighestWavPath = "";
    String allHighestXmlPath = "";

    /**
     * Shared callback for both submit paths. A failure only hides the loading dialog and reports
     * the network error, so the student can submit again.
     */
    OnRequestListener listener = new OnRequestListener<String>() {
        @Override
        public void onFail(ErrorResult result) {
            LoadingDialog.dismissLoading();
            MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
        }

        @Override
        public void onSuccess(String response) {
            LogUtils.e("提交跟读练习返回:" + response);
            LoadingDialog.dismissLoading();
            // Drops the elapsed-seconds counter stored under taskId and the "dubbing_needcheck"
            // marker, so a later visit starts with neither.
            sp.edit().remove(taskId).commit();
            ConfigFileUtils.getInstance(context, "dubbing_needcheck").edit().remove(taskId).commit();
            // Must run while uploadType still records which set was sent, since it decides whether
            // the best-score files are deleted too.
            removeHistory();
            isFinish = true;
            final TaskResultBean bean = GsonUtils.fromJson(response, TaskResultBean.class);
            // Tells the homework detail screen to reload before this screen goes away.
            sendBroadcast(new Intent("refreshHomeworkDetail"));
            // The short path runs when there is no award block or when either the coin or the
            // experience gain is zero; otherwise the reward screen is opened.
            if (bean.getResult().getAward() == null ||
                    bean.getResult().getAward().getIncrease_coin() == 0 ||
                    bean.getResult().getAward().getIncrease_exp() == 0) {
                ToastUtils.showSuccess(getString(R.string.submit_success));

                LogUtils.d("TaskComplete", "[" + System.currentTimeMillis() + "]" + "提交完成作业，taskType:repeat，taskId:" + taskId);

                // Waits 500 ms after the success toast, then asks for the next unfinished homework
                // in the same task block; the screen closes whether that lookup succeeds or fails.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("TaskComplete", "[" + System.currentTimeMillis() + "]" + "开始查询下一个作业...");
                        HomeworkUtils.gotoNextUnfinishedHomeworkByTaskBlockId(context, taskId,
                                getIntent().getStringExtra("taskBlockId"),
                                getIntent().getStringExtra("courseId"), new OnRequestListener() {
                                    @Override
                                    public void onFail(ErrorResult result) {
                                        // finish() is overridden, so with "fromHomework" set and
                                        // isFinish true, this result 1 becomes 2.
                                        setResult(1);
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        setResult(1);
                                        finish();
                                    }
                                });
                    }
                }, 500);
                return;
            }
            // 跳转到奖励界面
            Intent intent = new Intent(context, RewardActivity.class);
            // Builds the reward screen's extras from the server's award block and the extras this
            // screen was opened with.
            intent.putExtra("get_exp", bean.getResult().getAward().getIncrease_exp());
            intent.putExtra("get_coin", bean.getResult().getAward().getIncrease_coin());
            intent.putExtra("score", total_score);
            intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
            intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
            intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
            intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
            intent.putExtra("isHomework", true);
            // The reward screen treats this as the last homework when the server reports zero
            // remaining.
            intent.putExtra("isLastHomework", bean.getResult().getTotal() == 0);
            intent.putExtra("extra_coin", bean.getResult().getAward().getExtra_coin());
            intent.putExtra("extra_exp", bean.getResult().getAward().getExtra_exp());
            // Uses the same key as the total_score put above, so the reward screen gets the score
            // returned by the server.
            intent.putExtra("score", bean.getResult().getScore());
            startActivity(intent);
            // 发送广播删除历史数据
            Intent deleteIntent = new Intent("deleteDubbingHistory");
            // Broadcast so other screens drop their stored dubbing history for this page.
            sendBroadcast(deleteIntent);
            setResult(1);
            finish();
        }
    };
    /**
     * Opening part and closing part of the merged best-score XML, taken from the first file that
     * passes the filter. They are only filled while both are empty, so a later merge in the same
     * screen reuses them.
     */
    String head = "";
    String end = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_check);
        // The score passed in is the current attempt's score; it is copied to current_score below,
        // and total_score later follows whichever set is selected.
        total_score = getIntent().getIntExtra("score", 0);
        taskId = getIntent().getStringExtra("taskId");
        content = getIntent().getStringExtra("content");
        currentXmls = getIntent().getStringArrayListExtra("xmls");
        currentRecords = getIntent().getStringArrayListExtra("records");
        mergedCurrentXmls = getIntent().getStringArrayListExtra("mergedXmls");
        mergedCurrentRecords = getIntent().getStringArrayListExtra("mergedRecords");

        isHomework = getIntent().getBooleanExtra("isHomework", false);
        page = getIntent().getIntExtra("page", 0);

        // With both extras missing, 0 == 0 also counts as the last homework.
        isLastHomework = (getIntent().getIntExtra("homeworkCount", 0) == getIntent().getIntExtra("finishedHomeworkCount", 0));

        // The "sentences" array drives the whole screen: datas, initResult's loop over sentence
        // indexes and the current list all depend on it.
        try {
            currentJsonObject = new JSONObject(content);
            contents = currentJsonObject.getJSONArray("sentences");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current score must be saved before initResult runs, because initResult compares it
        // with the best score and setHighest then overwrites total_score.
        current_score = total_score;
        model = new TaskModelImp();
        findView();
        setListener();

        // Copies the sentences into a List for the adapter; a sentence that cannot be read as an
        // object is logged and skipped.
        datas = new ArrayList<>();
        for (int i = 0; i < contents.length(); i++) {
            try {
                datas.add(contents.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mediaPlayer = new TryCatchMediaPlayer();

        // Needs findView, datas and the intent lists already in place, since it fills adapters and
        // toggles views.
        initResult();
    }

    /**
     * Result codes apply only when opened from homework: 2 once submitted or left on purpose, 1
     * otherwise. The redo button calls super.finish() so it does not go through this.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("fromHomework", false)) {
            if (isFinish) {
                setResult(2);
            } else {
                setResult(1);
            }
        }
        super.finish();
    }

    /**
     * Binds the views and fills the header: title, page range, time spent from the seconds stored
     * under taskId, and homework progress.
     */
    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        guide = (ImageView) findViewById(R.id.guide);
        tv_score = (TextView) findViewById(R.id.score);
        tv_page = (TextView) findViewById(R.id.page);
        cost_time = (TextView) findViewById(R.id.cost_time);
        redo = (TextView) findViewById(R.id.redo);
        complete = (TextView) findViewById(R.id.complete);
        title = (TextView) findViewById(R.id.title);
        homework_progress = (ProgressBar) findViewById(R.id.homework_progress);
        progress_text = (TextView) findViewById(R.id.progress_text);
        content_layout = (LinearLayout) findViewById(R.id.content);

        expandable_highest = (ExpandableLayout) findViewById(R.id.expandable_highest);
        tv_highest_score = (TextView) findViewById(R.id.highest_score);
        img_highest_select = (ImageView) findViewById(R.id.highest_select);
        highest_listview = (ListView) findViewById(R.id.highest_listview);
        expanded_highest_content = (ViewGroup) findViewById(R.id.expanded_highest_content);
        expanded_highest_content_image = (ImageView) findViewById(R.id.expanded_highest_content_image);
        highest_content = (ScrollViewInScroll) findViewById(R.id.highest_content);
        highest_help = (ViewGroup) findViewById(R.id.highest_help);

        expandable_current = (ExpandableLayout) findViewById(R.id.expandable_current);
        tv_current_score = (TextView) findViewById(R.id.current_score);
        img_current_select = (ImageView) findViewById(R.id.current_select);
        current_listview = (ListView) findViewById(R.id.current_listview);
        expanded_current_content = (ViewGroup) findViewById(R.id.expanded_current_content);
        expanded_current_content_image = (ImageView) findViewById(R.id.expanded_current_content_image);
        current_content = (ScrollViewInScroll) findViewById(R.id.current_content);

        expandable_blank = (ExpandableLayout) findViewById(R.id.expandable_blank);

        title.setText(getIntent().getStringExtra("video_name"));
        tv_page.setText("P" + page);
        int seconds = sp.getInt(taskId, 0);
        cost_time.setText(StringUtils.secondFormat(seconds));

        // The page label from "page" is replaced here by the start/end range, e.g. start 3 and end
        // 5 show "P3-5", and equal pages show one page such as "P4".
        int startPage = getIntent().getIntExtra("startPage", 0);
        int endPage = getIntent().getIntExtra("endPage", 0);
        if (startPage == endPage) {
            tv_page.setText("P" + startPage);
        } else {
            tv_page.setText("P" + startPage + "-" + endPage);
        }

        redo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(52));
        homework_progress.setMax(getIntent().getIntExtra("homeworkCount", 0));
        homework_progress.setProgress(getIntent().getIntExtra("finishedHomeworkCount", 0));
        progress_text.setText("完成进度 " + getIntent().getIntExtra("finishedHomeworkCount", 0) + "/" + getIntent().getIntExtra("homeworkCount", 0));
        if (!isLastHomework) {
            complete.setText("提交继续");
        } else {
            complete.setText("提交完成");
        }

        // Heights are zero until layout has run, so they are read in a post() callback for
        // expandAnimation.
        content_layout.post(new Runnable() {
            @Override
            public void run() {
                contentMeasuredHeight = content_layout.getHeight() - content_layout.getPaddingTop() - content_layout.getPaddingBottom();
                currentMeasuredHeight = expandable_current.getHeight();
            }
        });
    }

    private void setListener() {
        back.setOnClickListener(this);
        // back also gets this listener through ViewSetUtils; the explicit call above sets the same
        // listener again.
        ViewSetUtils.setOnClick(this, back, redo, complete, guide, expanded_highest_content, expanded_current_content, highest_help);
    }

    /**
     * Rebuilds the best-score set from practice history and picks the starting layout. A best
     * record is read for sentence i only in homework mode and only when history under the
     * "_best_dubbing_" key has a non-empty XML for i.
     */
    private void initResult() {
        XmlResultParser parser = new XmlResultParser();

        // User id from the "config" preferences; it is part of the history key together with
        // course id, message id and page.
        String userId = ConfigFileUtils.getInstance(context, "config").getString("userId", "");
        String courseId = getIntent().getStringExtra("courseId");
        String messageId = getIntent().getStringExtra("messageId");

        // Paths end in "_best_dubbing_<page>_all", matching the per-sentence
        // "_best_dubbing_<page>_<i>" files used below.
        allHighestWavPath = Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_best_dubbing_" + page + "_all.wav";
        allHighestXmlPath = Constants.getHomeworkXmlPath(context) + "/" + courseId + "_" + messageId + "_best_dubbing_" + page + "_all.xml";

        higestXmls = new ArrayList<>();
        higestRecords = new ArrayList<>();
        highestDatas = new ArrayList<>();

        JSONArray array = new JSONArray();
        for (int i = 0; i < currentXmls.size(); i++) {
            try {
                // History lookups are keyed by sentence index as a string, so sentence 2 of page 4
                // is looked up under "_<messageId>_best_dubbing_4" with item "2".
                if (!TextUtils.isEmpty(PracticeHistoryUtils.queryHistory(context, courseId, userId, "_" + messageId + "_best_dubbing_" + page, "" + i)) && isHomework) {
                    Result result = parser.parse(PracticeHistoryUtils.queryHistory(context, courseId, userId, "_" + messageId + "_best_dubbing_" + page, "" + i));
                    // Paths are only added when a record exists, so these lists can be shorter
                    // than the current lists when some sentences have no best result.
                    higestXmls.add(Constants.getHomeworkXmlPath(context) + "/" + courseId + "_" + messageId + "_best_dubbing_" + page + "_" + i + ".xml");
                    higestRecords.add(Constants.getHomeworkPcmPath(context) + "/" + courseId + "_" + messageId + "_best_dubbing_" + page + "_" + i + ".wav");

                    KHScoreUtils.KHScoreBean bean = KHScoreUtils.fix(context, result);

                    JSONObject object = new JSONObject();
                    // The evaluation's total_score is scaled by 20 and cut to an int; for example
                    // 3.87 gives 77.4, stored as 77. The running sum is averaged below.
                    int score = (int) (result.total_score * 20);
                    highest_score += score;
                    object.put("content", datas.get(i).optString("content"));
                    object.put("score", score);
                    object.put("iFlyScore", bean.getiFlyScore());
                    object.put("optType", bean.getOptType());
                    String topicId = datas.get(i).optString("topicId");
                    if (!TextUtils.isEmpty(topicId)) {
                        object.put("topicId", topicId);
                    }

                    // One JSON array of word objects per parsed sentence, with the same scaling
                    // per word; the word text is lowercased first.
                    JSONArray sentencesArray = new JSONArray();
                    for (int j = 0; j < result.sentences.size(); j++) {
                        JSONArray wordsArray = new JSONArray();
                        Sentence sentence = result.sentences.get(j);
                        for (int k = 0; k < sentence.words.size(); k++) {
                            JSONObject wordObject = new JSONObject();
                            String word = sentence.words.get(k).content.toLowerCase();
                            // Tokens "sil", "silv" and "fil" (compared in lowercase) are left out
                            // of the word list.
                            if (!word.equals("sil") && !word.equals("silv") && !word.equals("fil")) {
                                wordObject.put("content", word);
                                // Here the word score keeps its fraction, unlike the int sentence
                                // score above.
                                wordObject.put("score", sentence.words.get(k).total_score * 20);
                                wordsArray.put(wordObject);
                            }
                        }
                        sentencesArray.put(wordsArray);
                    }

                    object.put("sentences", sentencesArray);
                    array.put(object);
                    highestDatas.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // higestJsonObject mirrors the shape of currentJsonObject, so commitHomework can take
        // either.
        higestJsonObject = new JSONObject();
        try {
            higestJsonObject.put("sentences", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Integer average of the sentence scores, e.g. 80+70+90 over 3 gives 80. Float division is
        // used, so with no records 0/0 gives NaN, which casts to 0 with no exception.
        highest_score = (int) (1.0f * highest_score / higestXmls.size());

        // The choice is offered only when every sentence has a best record and the averages
        // differ; otherwise only the current result is shown and it is what gets submitted.
        if (higestXmls.size() == currentXmls.size() && highest_score != current_score) {
            uploadType = 2;
            expandable_highest.setVisibility(View.VISIBLE);
            expandable_blank.setVisibility(View.GONE);
            img_current_select.setVisibility(View.VISIBLE);
            setHighest();
            setCurrent();
        } else {
            // In this layout the blank panel stands in for the highest panel, so the current-panel
            // animation pairs with expandable_blank in onClick.
            uploadType = 1;
            expandable_highest.setVisibility(View.GONE);
            expandable_blank.setVisibility(View.VISIBLE);
            img_current_select.setVisibility(View.GONE);
            // Starts the arrow turned 180 degrees and toggles the blank panel, so the starting
            // state matches the current panel's expand state in onClick.
            expanded_current_content_image.setRotation(180);
            expandable_blank.toggle();
            tv_score.setText("" + current_score);
            setCurrent();
        }
    }

    /**
     * Fills the best-score list and selects it by default, so total_score becomes highest_score
     * until the student taps the current select icon.
     */
    private void setHighest() {
        highest_listview.setDividerHeight(AutoUtils.getPercentHeightSize(50));
        AutoUtils.auto(highest_listview);
        tv_highest_score.setText("" + highest_score);
        highestAdapter = new ScoreCheckAdapter(context, highestDatas, R.layout.item_scorecheck);
        highestAdapter.setRecords(higestRecords);
        highestAdapter.setXmls(higestXmls);
        highestAdapter.setOnVoicePlayListener(new ScoreCheckAdapter.OnVoicePlayListener() {
            @Override
            public void onPlayClick(ImageView voiceView, int position) {
                playVoice(higestRecords, voiceView, position);
            }
        });
        highest_listview.setAdapter(highestAdapter);

        // Picking the best set marks its icon, shows its score at the top and makes it the score
        // sent on submit.
        img_highest_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadType = 2;
                MyBitmapUtils.display(img_highest_select, R.mipmap.history_selected);
                MyBitmapUtils.display(img_current_select, R.mipmap.history_select);
                tv_score.setText(highest_score + "");
                total_score = highest_score;
            }
        });

        // Same as a tap on the icon, so the best set is selected without any tap.
        uploadType = 2;
        MyBitmapUtils.display(img_highest_select, R.mipmap.history_selected);
        MyBitmapUtils.display(img_current_select, R.mipmap.history_select);
        tv_score.setText(highest_score + "");

        total_score = highest_score;
    }

    /**
     * Fills the current-attempt list. Its select icon only has effect when it is visible, which is
     * only when the best set is also shown.
     */
    private void setCurrent() {
        tv_current_score.setText(current_score + "");
        current_listview.setDividerHeight(AutoUtils.getPercentHeightSize(50));
        AutoUtils.auto(current_listview);
        currentAdapter = new ScoreCheckAdapter(context, datas, R.layout.item_scorecheck);
        currentAdapter.setRecords(currentRecords);
        currentAdapter.setXmls(currentXmls);
        currentAdapter.setOnVoicePlayListener(new ScoreCheckAdapter.OnVoicePlayListener() {
            @Override
            public void onPlayClick(ImageView voiceView, int position) {
                playVoice(currentRecords, voiceView, position);
            }
        });
        current_listview.setAdapter(currentAdapter);

        // Switches submission back to the current attempt and its score.
        img_current_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadType = 1;
                MyBitmapUtils.display(img_highest_select, R.mipmap.history_select);
                MyBitmapUtils.display(img_current_select, R.mipmap.history_selected);
                tv_score.setText(current_score + "");
                total_score = current_score;
            }
        });
    }

    /**
     * Plays recording position from the given list on the shared player, swapping the tapped icon
     * between play and pause. A tap on the clip already playing only stops it.
     */
    private void playVoice(List<String> records, ImageView voiceView, int position) {
        if (mediaPlayer == null) {
            mediaPlayer = new TryCatchMediaPlayer();
        }

        // When something is playing it is stopped and its icon reset first; the early return below
        // turns a second tap on the same view into a stop.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (null != lastVoiceView) {
                MyBitmapUtils.display(lastVoiceView, R.mipmap.look_homework_play_record);
                if (lastVoiceView == voiceView) {
                    return;
                } else {
                    // A different clip was playing; this icon is shown as play before the new clip
                    // replaces it below.
                    MyBitmapUtils.display(voiceView, R.mipmap.look_homework_play_record);
                }
            }
        }

        // reset() returns the player to idle, since setDataSource is only allowed from idle.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(records.get(position));
            // Synchronous prepare of a local file; an IOException is only logged, and the icon and
            // lastVoiceView then stay as they were.
            mediaPlayer.prepare();
            mediaPlayer.start();
            lastVoiceView = voiceView;
            MyBitmapUtils.display(voiceView, R.mipmap.look_homework_pause_record);
            // The listener is set again for each clip and only resets this clip's icon;
            // lastVoiceView is cleared so the next tap starts playback again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    lastVoiceView = null;
                    MyBitmapUtils.display(voiceView, R.mipmap.look_homework_play_record);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler for the header buttons, panel headers and help icon; voice playback is stopped
     * before any action that leaves or covers the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.redo:
                stopVoice();
                // Starts a new dubbing screen with this screen's extras only when none is already
                // open; in either case this screen closes.
                if (!((MyApplication) getApplication()).openedActivity(DubbingActivity.class)) {
                    Intent intent = new Intent(context, DubbingActivity.class);
                    intent.putExtra("courseName", getIntent().getStringExtra("courseName"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                    intent.putExtra("page", getIntent().getIntExtra("page", 0));
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("lrcPath", getIntent().getStringExtra("lrcPath"));
                    intent.putExtra("isHomework", true);
                    intent.putExtra("fromHomework", true);
                    intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                    intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                    intent.putExtra("startPage", getIntent().getIntExtra("startPage", 0));
                    intent.putExtra("endPage", getIntent().getIntExtra("endPage", 0));
                    intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                    startActivity(intent);
                }
                // Skips the overridden finish(), so no result code is set on the way out.
                super.finish();
                break;
            case R.id.complete:
                stopVoice();
                // Submission only happens after the student confirms a dialog that says it cannot
                // be taken back.
                final CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitleText("确认提交，\n提交后无法撤回");
                dialog.setConfirmText("提交");
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // uploadType 1 submits the current attempt as is; any other value goes
                        // through the best-score merge first.
                        if (uploadType == 1) {
                            // Without merged files from the intent, the per-sentence lists are
                            // sent instead.
                            if (mergedCurrentXmls == null) {
                                mergedCurrentXmls = currentXmls;
                            }
                            if (mergedCurrentRecords == null) {
                                mergedCurrentRecords = currentRecords;
                            }
                            // The last argument is the elapsed seconds stored under taskId, the
                            // same value shown in cost_time.
                            model.commitHomework(context, "repeat", total_score, taskId, currentJsonObject, mergedCurrentXmls, mergedCurrentRecords, listener, sp.getInt(taskId, 0));
                        } else {
                            commitHighestScore();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.expanded_highest_content:
                // Animates the highest panel, with its direction taken from the current panel's
                // expanded state, then toggles the current panel, so one grows as the other folds.
                expandAnimation(expandable_highest, expanded_highest_content_image, expandable_current.isExpanded());
                expandable_current.toggle();
                // The tag flips between "open" and "opened" on each tap.
                if ("opened".equals(expanded_highest_content.getTag())) {
                    expanded_highest_content.setTag("open");
                } else {
                    expanded_highest_content.setTag("opened");
                }
                break;
            case R.id.expanded_current_content:
                // Pairs with the blank panel when only the current result is shown, or with the
                // highest panel when both are shown, as chosen in initResult.
                if (uploadType == 1) {
                    expandAnimation(expandable_current, expanded_current_content_image, expandable_blank.isExpanded());
                    expandable_blank.toggle();
                } else {
                    expandAnimation(expandable_current, expanded_current_content_image, expandable_highest.isExpanded());
                    expandable_highest.toggle();
                }
                if ("opened".equals(expanded_current_content.getTag())) {
                    expanded_current_content.setTag("open");
                } else {
                    expanded_current_content.setTag("opened");
                }
                break;
            case R.id.guide:
                stopVoice();
                // The guide dialog is created on the first tap and reused after that.
                if (guideDialog == null) {
                    guideDialog = new GuideReciteDialog(context);
                    guideDialog.show();
                } else {
                    guideDialog.show();
                }
                break;
            case R.id.highest_help:
                stopVoice();
                // Created once and reused; if it is already showing it is dismissed before its
                // text is set and it is shown again.
                if (helpDialog == null) {
                    helpDialog = new PromptDialog(context);
                }
                if (helpDialog.isShowing()) {
                    helpDialog.dismiss();
                }
                helpDialog.setTitle(getString(R.string.dubbing_highest_score_msg));
                helpDialog.setConfirmText("关闭");
                helpDialog.show();
                break;
        }
    }

    /**
     * Merges the best-score recordings into one WAV and their XMLs into one XML, then submits them
     * as one file each. Both merges run on an IO thread through zip, and the submit runs on the
     * main thread.
     */
    private void commitHighestScore() {
        // 合并所有最高分录音为一个wav文件
        Observable allHigestWavObservable = Observable.fromIterable(higestRecords).map(new Function<String, File>() {
            @Override
            public File apply(String s) throws Exception {
                return new File(s);
            }
        }).collect(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                return new ArrayList<File>();
            }
        }, new BiConsumer<List<File>, File>() {
            @Override
            public void accept(List<File> files, File file) throws Exception {
                files.add(file);
            }
        }).map(new Function<List<File>, String>() {
            @Override
            public String apply(List<File> files) throws Exception {
                // Any older merged file is deleted and a new one created; mergeWav only runs when
                // createNewFile succeeds, and the path is returned either way.
                File file = new File(allHighestWavPath);
                if (file.exists()) {
                    file.delete();
                }
                if (file.createNewFile()) {
                    MergeUtil.mergeWav(files, file);
                }
                return allHighestWavPath;
            }
        }).toObservable();

        // 合并所有最高分评测xml的rec_paper内容为一个xml文件
        Observable allHigestXmlObservable = Observable.fromIterable(higestXmls).filter(new Predicate<String>() {
            // Keeps an XML only if a '>' follows "rec_paper" and "/rec_paper" does not sit at
            // index 0; if "rec_paper" is missing, the search for '>' starts from the beginning.
            @Override
            public boolean test(String s) throws Exception {
                String text = FileUtils.fileToString(s);

                int start = text.indexOf("rec_paper");
                int end = text.indexOf(">", start);
                int endStart = text.indexOf("/rec_paper");
                return !(end == -1 || endStart - 1 == -1);
            }
        }).collect(new Callable<StringBuilder>() {
            @Override
            public StringBuilder call() throws Exception {
                return new StringBuilder();
            }
        }, new BiConsumer<StringBuilder, String>() {
            @Override
            public void accept(StringBuilder s, String xmlPath) throws Exception {
                // Worked case: for "<a><rec_paper x>BODY</rec_paper></a>", end is 16 and endStart
                // is 20, so the head is "<a><rec_paper x>", the body is "BODY" and the closing
                // part is "</rec_paper></a>".
                String text = FileUtils.fileToString(xmlPath);
                int start = text.indexOf("rec_paper");
                int end = text.indexOf(">", start) + 1;
                int endStart = text.indexOf("/rec_paper") - 1;
                // Only the first accepted file supplies the head and closing part; the rest add
                // only their body, so all bodies end up inside one rec_paper element.
                if (TextUtils.isEmpty(head) && TextUtils.isEmpty(ScoreCheckActivity.this.end)) {
                    head = text.substring(0, end);
                    ScoreCheckActivity.this.end = text.substring(endStart);
                }
                s.append(text.substring(end, endStart));
            }
        }).map(new Function<StringBuilder, String>() {
            @Override
            public String apply(StringBuilder s) throws Exception {
                // Writes the head, the bodies in list order and the closing part to the merged XML
                // path.
                FileUtils.stringSaveFile(head + s.toString() + end, allHighestXmlPath);
                return allHighestXmlPath;
            }

        }).toObservable();

        // zip waits for one value from each branch. The Boolean shows whether both merged files
        // exist, but onNext does not read it.
        Observable.zip(allHigestWavObservable, allHigestXmlObservable, new BiFunction<String, String, Boolean>() {
            @Override
            public Boolean apply(String wavPath, String xmlPath) throws Exception {
                File wavFile = new File(wavPath);
                File xmlFile = new File(xmlPath);
                return wavFile.exists() && xmlFile.exists();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean o) {
                        // The submission sends the single merged XML and WAV, with the best-score
                        // JSON and score.
                        mergedHigestXmls = new ArrayList<>();
                        mergedHigestXmls.add(allHighestXmlPath);

                        mergedHigestRecords = new ArrayList<>();
                        mergedHigestRecords.add(allHighestWavPath);

                        // If either merge throws, the error goes to onError below, which does
                        // nothing, so no submission is made.
                        model.commitHomework(context, "repeat", total_score, taskId, higestJsonObject, mergedHigestXmls, mergedHigestRecords, listener, sp.getInt(taskId, 0));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: the button labelled "确定" is the cancel slot and leaves the
        // screen, while the one labelled "取消" only closes the dialog.
        stopVoice();
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
        customAlertDialog.setCancelText("确定");
        customAlertDialog.setConfirmText("取消");
        customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customAlertDialog.dismiss();
                // Counts as finished, so the caller gets result 2, the same as after a submission.
                isFinish = true;
                setResult(2);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the shared player; the field is not cleared afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Stops any clip and resets the icon of the last clip; lastVoiceView is kept.
     */
    private void stopVoice() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (lastVoiceView != null) {
                MyBitmapUtils.display(lastVoiceView, R.mipmap.look_homework_play_record);
            }
        }
    }

    /**
     * Animates a panel between its resting height and the full content height over 300 ms, turning
     * its arrow with it. toExpand chooses 0→1 or 1→0, and a call made while another animation runs
     * is ignored.
     */
    private void expandAnimation(final View view, final ImageView expandImage, final boolean toExpand) {
        if (expanding) {
            return;
        }
        expanding = true;
        ValueAnimator valueAnimator;
        if (toExpand) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            valueAnimator = ValueAnimator.ofFloat(1, 0);
        }
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                expandImage.setRotation(180 * value);
                // Height = resting + (content − resting − margin) × value. For example, with
                // resting 400, content 1200, margin 30 and value 0.5, this gives 400 + 770 × 0.5 =
                // 785.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (currentMeasuredHeight + (contentMeasuredHeight - currentMeasuredHeight - AutoUtils.getPercentHeightSize(34)) * value));
                params.topMargin = AutoUtils.getPercentHeightSize(34);
                view.setLayoutParams(params);
                // The guard is released here only when the animated value reaches 1.0.
                if ((float) animation.getAnimatedValue() >= 1.0f) {
                    expanding = false;
                }
            }
        });
        valueAnimator.start();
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
        // Pausing also stops playback, so no clip goes on playing behind another screen.
        stopVoice();
    }

    /**
     * 清除本页的跟读历史记录及录音、评测文件
     */
    private void removeHistory() {
        // Clears each sentence's "_dubbing_" history entry by writing an empty string, and deletes
        // that sentence's WAV and XML; the merged "_all" files are deleted after the loop.
        for (int i = 0; i < datas.size(); i++) {
            PracticeHistoryUtils.addHistory(context,
                    getIntent().getStringExtra("courseId"),
                    sp.getString("userId", ""),
                    "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + getIntent().getIntExtra("page", 0),
                    "" + i, "");
            FileUtils.deleteFile(Constants.getHomeworkPcmPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + getIntent().getIntExtra("page", 0) + "_" + i + ".wav");
            FileUtils.deleteFile(Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + getIntent().getIntExtra("page", 0) + "_" + i + ".xml");
        }
        FileUtils.deleteFile(Constants.getHomeworkPcmPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + getIntent().getIntExtra("page", 0) + "_all.wav");
        FileUtils.deleteFile(Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_dubbing_" + getIntent().getIntExtra("page", 0) + "_all.xml");
        // The best-score history and files, per-sentence and merged, are only cleared when the
        // best set was the one chosen.
        if (uploadType == 2) {
            for (int i = 0; i < higestXmls.size(); i++) {
                PracticeHistoryUtils.addHistory(context,
                        getIntent().getStringExtra("courseId"),
                        sp.getString("userId", ""),
                        "_" + getIntent().getStringExtra("messageId") + "_best_dubbing_" + getIntent().getIntExtra("page", 0),
                        "" + i, "");
                FileUtils.deleteFile(Constants.getHomeworkPcmPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_best_dubbing_" + getIntent().getIntExtra("page", 0) + "_" + i + ".wav");
                FileUtils.deleteFile(Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_best_dubbing_" + getIntent().getIntExtra("page", 0) + "_" + i + ".xml");
            }
            FileUtils.deleteFile(Constants.getHomeworkPcmPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_best_dubbing_" + getIntent().getIntExtra("page", 0) + "_all.wav");
            FileUtils.deleteFile(Constants.getHomeworkXmlPath(context) + "/" + getIntent().getStringExtra("courseId") + "_" + getIntent().getStringExtra("messageId") + "_best_dubbing_" + getIntent().getIntExtra("page", 0) + "_all.xml");
        }
    }

    /**
     * Created on the first guide tap and reused for later taps.
     */
    Dialog guideDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Help dialog for the highest score, created on the first tap of highest_help and reused.
     */
    private PromptDialog helpDialog;
}
