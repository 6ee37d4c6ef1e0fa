/*
 * Runs correction of one error-book record. It fetches the record's topics, makes a question
 * fragment for each by topic type, and pages through them one at a time. The next button stays
 * disabled until the shown fragment reports through OnQuestionStateListener that it is finished.
 * On the last page the same button submits every fragment's result. Changing page stops the old
 * page and autoplays the new one. onPause stops the shown page and onDestroy releases every
 * fragment. A successful submit opens the overview for the same record and closes this screen.
 */
package com.zendabex.student.flawsweeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.flawsweeper.adapter.TopicPagerAdapter;
import com.zendabex.student.flawsweeper.bean.TopicBean;
import com.zendabex.student.flawsweeper.exercise.BaseQuestionFragment;
import com.zendabex.student.flawsweeper.exercise.DialogueFragment;
import com.zendabex.student.flawsweeper.exercise.ListenAndFindFragment;
import com.zendabex.student.flawsweeper.exercise.MatchFragment;
import com.zendabex.student.flawsweeper.exercise.RecitationFragment;
import com.zendabex.student.flawsweeper.exercise.RepeatFragment;
import com.zendabex.student.flawsweeper.exercise.RewriteFragment;
import com.zendabex.student.flawsweeper.exercise.TrueOrFalseFragment;
import com.zendabex.student.flawsweeper.exercise.WordPronounceFragment;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.BaseShowMedalActivity;
import com.zendabex.student.ui.CanStopViewPager;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫雷（订正错题）：逐题重做一条错题记录中的题目，答完一题才能进入下一题，最后提交
 */
public class SweeperActivity extends BaseShowMedalActivity implements BaseQuestionFragment.OnQuestionStateListener {

    ImageView back;
    TextView index;
    TextView next;
    CanStopViewPager viewpager;
    TopicPagerAdapter adapter;
    /**
     * Follows the server's topic order, minus topics whose type has no fragment. current indexes
     * into this list and the pager alike.
     */
    List<BaseQuestionFragment> fragments = new ArrayList<>();
    String errorBookId;
    /**
     * Stays 0 while fragments is still empty, which is why onPause checks the size.
     */
    int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasFragment = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweeper);
        errorBookId = getIntent().getStringExtra("errorBookId");
        back = findViewById(R.id.back);
        index = findViewById(R.id.index);
        next = findViewById(R.id.next);
        viewpager = findViewById(R.id.viewpager);
        adapter = new TopicPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setCanTouch(false);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs before current is reassigned, so it stops the page being left. Moving from
                // page 1 to 2 stops fragments[1], then autoplays fragments[2].
                fragments.get(current).stop();
                current = position;
                showIndex();
                fragments.get(position).autoPlay();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 topics, a tap at current 2 calls submit instead of paging.
                if (current < fragments.size() - 1) {
                    viewpager.setCurrentItem(current + 1);
                } else {
                    submit();
                }
            }
        });
        getData();
    }

    private BaseQuestionFragment createFragment(TopicBean topic) {
        // Types are compared in lower case, so WordDict matches worddict. A null type becomes an
        // empty string and, like any unlisted type, yields null, so that topic is left out.
        switch (topic.getTopicType() == null ? "" : topic.getTopicType().toLowerCase()) {
            case "worddict":
                return new WordPronounceFragment();
            case "match":
                return new MatchFragment();
            case "trueorfalse":
                return new TrueOrFalseFragment();
            case "rewrite":
                return new RewriteFragment();
            case "dialogue":
                return new DialogueFragment();
            case "listenandfind":
                return new ListenAndFindFragment();
            case "repeat":
                return new RepeatFragment();
            case "recitation":
                return new RecitationFragment();
            default:
                return null;
        }
    }

    private void getData() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/errorBook/" + errorBookId, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("错题题目返回:" + response);
                hideNetworkError();
                try {
                    JSONArray topics = new JSONObject(response).getJSONObject("result").optJSONArray("topics");
                    List<TopicBean> list = GsonUtils.fromJsonArray(topics == null ? "[]" : topics.toString(), TopicBean.class);
                    // Clearing first lets a retry rebuild the list instead of adding duplicates.
                    fragments.clear();
                    for (TopicBean topic : list) {
                        BaseQuestionFragment fragment = createFragment(topic);
                        if (fragment != null) {
                            fragments.add(fragment.setTopic(topic));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also reached after a parse error, since the catch falls through. With no usable
                // topics the user is told there is nothing to correct and the screen closes.
                if (fragments.size() == 0) {
                    ToastUtils.show(context, "没有需要订正的题目");
                    finish();
                    return;
                }
                adapter.setFragments(fragments);
                current = 0;
                showIndex();
            }

            @Override
            public void onFail(ErrorResult result) {
                showNetworkError();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    private void showIndex() {
        // e.g. current 2 of 3 shows 3/3 and labels the button 提交, while earlier pages show 下一题.
        // Next is enabled only if the page was already finished, so moving to an unanswered page
        // disables it again.
        index.setText((current + 1) + "/" + fragments.size());
        next.setText(current == fragments.size() - 1 ? "提交" : "下一题");
        next.setEnabled(fragments.get(current).isFinished());
    }

    @Override
    public void onQuestionFinished(BaseQuestionFragment fragment) {
        // A finish reported by a fragment other than the shown one leaves the button alone.
        if (fragments.indexOf(fragment) == current) {
            next.setEnabled(true);
        }
    }

    @Override
    public void onOperationEnabled(boolean enabled) {
        // Recording or playback disables back too. Re-enabling next still needs the shown question
        // to be finished.
        back.setEnabled(enabled);
        next.setEnabled(enabled && fragments.get(current).isFinished());
    }

    private void submit() {
        try {
            JSONArray topics = new JSONArray();
            for (BaseQuestionFragment fragment : fragments) {
                // Collects one entry per fragment, in page order, into the body {topics: [...]}.
                topics.put(fragment.buildResultJson());
            }
            JSONObject body = new JSONObject();
            body.put("topics", topics);
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/errorBook/" + errorBookId + "/submit", body.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e("提交订正返回:" + response);
                    // Receivers registered for RefreshErrorBookList are notified before the
                    // overview opens.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RefreshErrorBookList"));
                    Intent intent = new Intent(context, FlawSweeperOverViewActivity.class);
                    intent.putExtra("errorBookId", errorBookId);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFail(ErrorResult result) {
                    // A failure only reports the error. The screen stays on the last page, so the
                    // button can be tapped again.
                    MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void retry() {
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guards the time before data arrives, when current is 0 but there is no fragment to stop.
        if (fragments.size() > current) {
            fragments.get(current).stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Every fragment's release hooks run before super.onDestroy.
        for (BaseQuestionFragment fragment : fragments) {
            fragment.release();
        }
        super.onDestroy();
    }
}
