/*
 * Shows one lesson's study status: which words and sentences are mastered and which are not yet
 * studied, split across a words tab and a sentences tab. onCreate binds the views, starts a GET
 * request for the lesson analysis, then wires the back button and tab switching before selecting
 * the words tab. The request callback fills two grids and two lists through their adapters and
 * sets or hides the count headers. lessonBean holds the last successful response, and onFail
 * checks it to decide whether to show the network error screen. retry runs the request again.
 */
package com.zendabex.student.homepage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.adapter.SentenceAdapter;
import com.zendabex.student.homepage.adapter.WordAdapter;
import com.zendabex.student.homepage.adapter.WordChipAdapter;
import com.zendabex.student.homepage.bean.StudyStatusLessonBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class StudyStatusActivity extends BaseActivity {
    ImageView backButton;
    TextView titleText;

    RadioGroup tabGroup;
    RadioButton wordsRadio, sentencesRadio;
    ViewGroup wordLayout;
    TextView graspWordsNum;
    GridView graspWords;
    TextView unstudiedWordsNum;
    GridView unstudiedWords;
    WordAdapter graspWordAdapter;
    WordChipAdapter unstudiedWordAdapter;

    ViewGroup sentenceLayout;
    TextView graspSentencesNum;
    ListView graspSentences;
    TextView unstudiedSentencesNum;
    ListView unstudiedSentences;
    SentenceAdapter graspSentenceAdapter;
    SentenceAdapter unstudiedSentenceAdapter;

    ScrollView scrollView;
    String lessonId;
    StudyStatusLessonBean lessonBean;

    /**
     * The callback writes into views that initView has bound, so initView must run before this
     * method.
     */
    private void initData() {
        // The lesson id from the intent is added to the URL path, and the request passes an empty
        // string as its third argument.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/analyze/lesson/" + lessonId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("获取单词详情:" + response);
                hideNetworkError();
                lessonBean = GsonUtils.fromJson(response, StudyStatusLessonBean.class);

                // The count is read before the blank padding entry is added, so the header shows
                // the real number. With 5 learned words the label shows 5 while the list grows to
                // 6.
                graspWordsNum.setText("掌握词汇（" + lessonBean.getResult().getLearnedWord().size() + "）");
                graspWordAdapter = new WordAdapter(context, lessonBean.getResult().getLearnedWord(), R.layout.item_grasp_word);
                graspWords.setAdapter(graspWordAdapter);

                //为了保证行列数是偶数
                if (lessonBean.getResult().getLearnedWord().size() % 2 != 0) {
                    // This pads the list after it was handed to the adapter, so it only shows in
                    // the grid if the adapter keeps the same list.
                    lessonBean.getResult().getLearnedWord().add("");
                }

                // The header is set before padding here as well, but the adapter below is built
                // after padding, so it always gets an even-sized list.
                unstudiedWordsNum.setText("未学词汇（" + lessonBean.getResult().getWordList().size() + "）");
                //为了保证行列数是偶数
                if (lessonBean.getResult().getWordList().size() % 2 != 0) {
                    lessonBean.getResult().getWordList().add("");
                }
                unstudiedWordAdapter = new WordChipAdapter(context, lessonBean.getResult().getWordList(), R.layout.item_grasp_word);
                unstudiedWords.setAdapter(unstudiedWordAdapter);


                graspSentenceAdapter = new SentenceAdapter(context, lessonBean.getResult().getLearnedSentence(), R.layout.item_grasp_sentence);
                unstudiedSentenceAdapter = new SentenceAdapter(context, lessonBean.getResult().getSentenceList(), R.layout.item_grasp_sentence);
                graspSentences.setAdapter(graspSentenceAdapter);
                unstudiedSentences.setAdapter(unstudiedSentenceAdapter);

                graspSentencesNum.setText("掌握句子（" + lessonBean.getResult().getLearnedSentence().size() + "）");
                unstudiedSentencesNum.setText("未学句子（" + lessonBean.getResult().getSentenceList().size() + "）");

                // An empty list is never padded, because 0 % 2 is 0, so a size of 0 here means the
                // server sent no items and the header is hidden.
                if (lessonBean.getResult().getLearnedWord().size() == 0) {
                    graspWordsNum.setVisibility(View.GONE);
                }

                if (lessonBean.getResult().getWordList().size() == 0) {
                    unstudiedWordsNum.setVisibility(View.GONE);
                }

                if (lessonBean.getResult().getLearnedSentence().size() == 0) {
                    graspSentencesNum.setVisibility(View.GONE);
                }

                if (lessonBean.getResult().getSentenceList().size() == 0) {
                    unstudiedSentencesNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // The error screen appears only when no earlier request has succeeded. A failed
                // refresh after a success leaves the loaded data on screen and only reports the
                // error.
                if (lessonBean == null) {
                    showNetworkError();
                }
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
        });
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        tabGroup = (RadioGroup) findViewById(R.id.radio_group);
        wordsRadio = (RadioButton) findViewById(R.id.words);
        sentencesRadio = (RadioButton) findViewById(R.id.sentences);
        wordLayout = (ViewGroup) findViewById(R.id.word_ll);
        sentenceLayout = (ViewGroup) findViewById(R.id.sentence_ll);
        graspWordsNum = (TextView) findViewById(R.id.grasp_words_num);
        graspWords = (GridView) findViewById(R.id.grasp_words);
        unstudiedWordsNum = (TextView) findViewById(R.id.unstudied_words_num);
        unstudiedWords = (GridView) findViewById(R.id.unstudied_words);
        unstudiedSentencesNum = (TextView) findViewById(R.id.unstudied_sentences_num);
        unstudiedSentences = (ListView) findViewById(R.id.unstudied_sentences);
        graspSentencesNum = (TextView) findViewById(R.id.grasp_sentences_num);
        graspSentences = (ListView) findViewById(R.id.grasp_sentences);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        titleText.setText(getIntent().getStringExtra("title"));
        AutoUtils.auto(wordsRadio);
        AutoUtils.auto(sentencesRadio);
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The root layout is looked up once, when the listener is created, so setContentView
            // must have run before setListener.
            ViewGroup rootLayout = (ViewGroup) findViewById(R.id.ll);

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change makes the root layout focusable and moves focus to it, so focus
                // rests on the container rather than on a child grid or list.
                rootLayout.setFocusable(true);
                rootLayout.setFocusableInTouchMode(true);
                rootLayout.requestFocus();
                switch (checkedId) {
                    case R.id.words:
                        wordLayout.setVisibility(View.VISIBLE);
                        sentenceLayout.setVisibility(View.GONE);
                        break;
                    case R.id.sentences:
                        wordLayout.setVisibility(View.GONE);
                        sentenceLayout.setVisibility(View.VISIBLE);
                        // Only the sentences tab resets the scroll position to the top. Switching
                        // back to words keeps the current offset.
                        scrollView.scrollTo(0, 0);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_status);
        // lessonId must be read before initData, which builds the request URL from it.
        lessonId = getIntent().getStringExtra("lessonId");
        initView();
        initData();
        setListener();
        // The words tab is checked after setListener has run, so the change listener fires and
        // sets the initial visibility of the two layouts. Checking it earlier would leave the
        // layouts as the XML defines them.
        tabGroup.check(R.id.words);
    }

    @Override
    protected void retry() {
        // The base class runs its own retry handling first, then the lesson request is sent again.
        // On success the adapters and headers are rebuilt from the new response.
        super.retry();
        initData();
    }
}
