/*
 * Base page for one question during error correction. setTopic stores the TopicBean in the
 * arguments, onCreate reads it back into the topic and content fields and the starting score, and
 * onViewCreated runs the subclass hooks findView and then initData. Choice questions score through
 * updateProgress, by which attempt was right. Spoken ones score through updateScore, by evaluation
 * score. Both keep the best score in every score field and show stars. setFinished tells the host
 * once. autoPlay, stop, release and buildResultJson are what the host calls on paging, leaving and
 * submit.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.flawsweeper.bean.TopicBean;
import com.zendabex.student.flawsweeper.bean.TopicContentBean;
import com.zendabex.student.task.bean.HomeworkName;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.MyBitmapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题订正中一道题的页面。题目（TopicBean）由 setTopic 放入 arguments；
 * 页面的作答次数、得分、角星、题型标题在这里统一处理，答完 / 录音中等状态通知所在的 Activity（OnQuestionStateListener）。
 * 子类在 findView 中取自己的控件（含角星、题型、标签），在 initData 中显示题目。
 */
public abstract class BaseQuestionFragment extends BaseFragment {

    /**
     * 扫雷页实现：题目答完、可否操作（录音、播放时不能翻页）
     */
    public interface OnQuestionStateListener {
        void onQuestionFinished(BaseQuestionFragment fragment);

        void onOperationEnabled(boolean enabled);
    }

    protected View rootView;

    /** 本题（各类题目页面对它的叫法不同） */
    protected TopicBean topic, topicBean, resultView, answerPanel, page, questionItem;
    /** 本题的内容 */
    protected TopicContentBean question, topicContent, courseBean;

    protected ViewGroup starLayout;
    protected ImageView star1, star2, star3, star1Image, star2Image, star3Image;
    protected TextView tag, tagText, typeName, typeNameText;

    /** 本题得分（多次作答取最高） */
    protected int currentScore, finalScore, scoreValue;

    /**
     * updateScore is the only method here that increments it. Otherwise it changes only through
     * the setters below, which all write this one field.
     */
    private int attemptCount;
    /**
     * Nothing sets it back to false, so the host hears of completion at most once.
     */
    private boolean finished;
    /**
     * Set only when the host context implements the interface; otherwise state changes go
     * unreported.
     */
    private OnQuestionStateListener stateListener;

    public BaseQuestionFragment setTopic(TopicBean topicBean) {
        Bundle bundle = new Bundle();
        // As a Parcelable argument, the topic is there again when the fragment is recreated.
        bundle.putParcelable("topic", topicBean);
        setArguments(bundle);
        return this;
    }

    public TopicBean getTopic() {
        return topic;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnQuestionStateListener) {
            stateListener = (OnQuestionStateListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            TopicBean bean = getArguments().getParcelable("topic");
            // All six topic fields point to one bean and the three content fields to its content,
            // so a change through one is seen through all. The starting score is the one the topic
            // arrived with.
            topic = topicBean = resultView = answerPanel = page = questionItem = bean;
            if (bean != null) {
                question = topicContent = courseBean = bean.getTopic();
                currentScore = finalScore = scoreValue = bean.getScore();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before initData fills them.
        findView(view);
        initData();
    }

    /** 取控件 */
    public void findView(View view) {
    }

    /** 显示题目 */
    public void initData() {
    }

    // ---- 题型标题 ----

    /**
     * 显示题型名称、顽固错题标签；已有得分时显示角星
     */
    protected void setupHeader(TopicBean bean) {
        // Uses whichever view of each pair the subclass assigned, preferring the first.
        TextView typeView = typeName != null ? typeName : typeNameText;
        TextView tagView = tag != null ? tag : tagText;
        if (bean == null) {
            return;
        }
        if (typeView != null) {
            typeView.setText(HomeworkName.getName(bean.getTopicType()));
        }
        if (tagView != null) {
            // The tag shows only when stubborn equals 1. Any other value hides it.
            tagView.setVisibility(bean.getStubborn() == 1 ? View.VISIBLE : View.GONE);
        }
        if (starLayout != null) {
            // The star row is hidden here and appears only once showStars runs.
            starLayout.setVisibility(View.GONE);
        }
    }

    protected void bindResult(TopicBean bean) {
        setupHeader(bean);
    }

    protected void initAnswerPanel(TopicBean bean) {
        setupHeader(bean);
    }

    protected void setupViews(TopicBean bean) {
        setupHeader(bean);
    }

    protected void showQuestionInfo(TopicBean bean) {
        setupHeader(bean);
    }

    protected void bindTopic(TopicBean bean) {
        setupHeader(bean);
    }

    // ---- 作答次数 ----

    public int getAnswerCount() {
        return attemptCount;
    }

    public void setAnswerCount(int count) {
        attemptCount = count;
    }

    public int attemptCount() {
        return attemptCount;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int count) {
        attemptCount = count;
    }

    public int getTryCount() {
        return attemptCount;
    }

    public void setTryCount(int count) {
        attemptCount = count;
    }

    // ---- 选择类题目：按第几次答对计分 ----

    /**
     * 第 attempts 次答对（或三次答错后结束）：一次答对 100 分，两次 60 分，否则 30 分
     */
    protected void updateProgress(int attempts) {
        // e.g. right on the second try scores 60 and showStars(2) lights two stars. 0 counts as a
        // first try and 5 as a third, so the star level stays between 1 and 3.
        int score = attempts <= 1 ? 100 : attempts == 2 ? 60 : 30;
        // attemptCount is not changed here, so the best-of rule in saveScore depends on what the
        // caller has set.
        saveScore(score);
        showStars(Math.max(1, Math.min(attempts, 3)));
    }

    protected void recordAttempt(int attempts) {
        updateProgress(attempts);
    }

    protected void onAnsweredRight(int attempts) {
        updateProgress(attempts);
    }

    protected void showResult(int attempts) {
        updateProgress(attempts);
    }

    /**
     * 本题是否已答完
     */
    protected void showResult(boolean done) {
        // false is ignored, so this can only mark the question done.
        if (done) {
            setFinished(true);
        }
    }

    protected void setFinished(boolean done) {
        if (done && !finished) {
            finished = true;
            if (stateListener != null) {
                stateListener.onQuestionFinished(this);
            }
        }
    }

    protected void onFinished(boolean done) {
        setFinished(done);
    }

    protected void setAnswered(boolean done) {
        setFinished(done);
    }

    // ---- 朗读类题目：按评测得分 ----

    protected void setScore(int score) {
        saveScore(score);
    }

    /**
     * 一次评测的得分（百分制）：计一次作答，显示分数对应的角星，本题算作答完
     */
    protected void updateScore(int score) {
        // Counting before saving means that, from the second evaluation on, saveScore keeps the
        // higher score.
        attemptCount++;
        saveScore(score);
        // A higher score gives a lower level and more stars: 85 gives three, 70 two, 50 one.
        showStars(score >= 80 ? 1 : score >= 60 ? 2 : 3);
        setFinished(true);
    }

    protected void showScore(int score) {
        updateScore(score);
    }

    public int getTotalScore() {
        return currentScore;
    }

    private void saveScore(int score) {
        // The first scored attempt on an unfinished question replaces the starting score outright.
        // After that the best wins, e.g. 70 then 50 keeps 70.
        int best = attemptCount > 1 || finished ? Math.max(currentScore, score) : score;
        currentScore = finalScore = scoreValue = best;
        if (topic != null) {
            topic.setScore(best);
        }
    }

    /**
     * 角星：level 1 为三颗，2 为两颗，3 为一颗
     */
    protected void showStars(int level) {
        // Each slot uses whichever of its two view fields the subclass set. A slot with neither is
        // skipped.
        ImageView[] stars = {star1 != null ? star1 : star1Image, star2 != null ? star2 : star2Image, star3 != null ? star3 : star3Image};
        // Level 1 lights 3 stars, 2 lights 2 and 3 lights 1. A level above 3 still lights one.
        int lit = Math.max(1, 4 - level);
        for (int i = 0; i < stars.length; i++) {
            if (stars[i] != null) {
                MyBitmapUtils.display(stars[i], i < lit ? R.mipmap.exercise_picture_star : R.mipmap.exercise_picture_star_blank);
            }
        }
        if (starLayout != null) {
            starLayout.setVisibility(View.VISIBLE);
        }
    }

    // ---- 录音、播放时禁止其它操作 ----

    protected void onStartRecord() {
        setOperationEnabled(false);
    }

    /**
     * The host turns its back and next buttons on or off from this. With no listener it does
     * nothing.
     */
    protected void setOperationEnabled(boolean enabled) {
        if (stateListener != null) {
            stateListener.onOperationEnabled(enabled);
        }
    }

    protected void setControlsEnabled(boolean enabled) {
        setOperationEnabled(enabled);
    }

    protected void setControlsVisible(boolean visible) {
        // The visible flag is passed on as the enabled flag.
        setOperationEnabled(visible);
    }

    // ---- 翻到本题时自动播放；离开时停止；销毁时释放 ----

    public void autoPlay() {
        // Runs every autoplay hook in this order. Each is empty here, so a subclass overrides only
        // the ones it uses.
        autoSpeak();
        playQuestionAudio();
        playOriginalDelayed();
        playWord();
        speakStemDelayed();
    }

    public void autoSpeak() {
    }

    public void playQuestionAudio() {
    }

    public void playOriginalDelayed() {
    }

    public void playWord() {
    }

    public void speakStemDelayed() {
    }

    public void stop() {
        // Like autoPlay, stop runs three empty hooks and release runs two.
        stopPlayback();
        stopAll();
        stopAudio();
    }

    public void stopPlayback() {
    }

    public void stopAll() {
    }

    public void stopAudio() {
    }

    public void release() {
        releasePlayers();
        releaseResources();
    }

    public void releasePlayers() {
    }

    public void releaseResources() {
    }

    // ---- 提交 ----

    /**
     * 提交的本题结果：{topicType, topicId, score, content: {answers}}
     */
    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("topicType", topic.getTopicType());
            object.put("topicId", topic.getTopicId());
            object.put("score", currentScore);
            JSONObject content = new JSONObject();
            // answers is Gson-serialized from the content's answer list. It is left out when there
            // is no list, which leaves content as an empty object.
            if (question != null && question.getAnswerList() != null) {
                content.put("answers", new JSONArray(GsonUtils.objectToJson(question.getAnswerList())));
            }
            object.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject buildResultJson() {
        // The host calls this on submit, and it delegates to buildJson.
        return buildJson();
    }
}
