/*
 * Shows one homework block (course, teacher comment, task list, score and ranking, or progress and
 * time left), loaded by a GET request keyed by the taskBlockId extra. onCreate registers two
 * broadcast receivers, binds views and starts initData; the success callback fills the views,
 * builds the list adapter and then schedules two delayed steps on the shared handler. The first
 * step resizes the ListView so it fits inside the ScrollView. The second clicks each list row's bg
 * view and only then makes root visible, so the page appears once all rows are laid out. onResume,
 * onPause and the receivers restart, cancel or reload this sequence.
 */
package com.zendabex.student.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.homework.adapter.HomeworkDetailAdapter;
import com.zendabex.student.homework.adapter.HomeworkDetailRankAdapter;
import com.zendabex.student.homework.bean.HomeworkDetailBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.HomeworkUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class HomeworkDetailActivity extends BaseActivity {
    ImageView back;
    TextView create_at;
    TextView end_time;
    TextView timeover;
    ImageView course_avatar;
    TextView course_name;
    TextView course_name_en;
    TextView course_desc;
    ScrollView scrollview;
    ViewGroup score_rl;
    TextView score;
    ImageView teacher_avatar;
    TextView teacher_name;
    TextView comment;
    ImageView my_avatar;
    TextView answer;
    View shade;
    TextView rank_me;
    RecyclerView rank_list;
    ListView listview;
    TextView progress;
    TextView duration;

    HomeworkDetailAdapter homeworkDetailAdapter;
    HomeworkDetailRankAdapter adapter;

    /**
     * Block id from the launching intent; it is both the query parameter of the request and passed
     * on to the adapter and HomeworkUtils.
     */
    String taskBlockId;

    ViewGroup root;
    ViewGroup rl;
    ViewGroup ll;
    View bottom_padding;

    /**
     * Null until the first successful response; onResume checks this before restarting the
     * row-clicking step.
     */
    HomeworkDetailBean homeworkDetailBean;

    /**
     * Set only by the row-clicking runnable once every row has been clicked; it stops onResume
     * from posting that runnable again.
     */
    boolean initFinished = false;

    /**
     * Created during field setup on the main thread, so everything posted here, including the
     * reload from refreshReceiver, runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Must run before initData and setListener, which both use these fields without null checks.
     */
    private void findView() {
        back = findViewById(R.id.back);
        create_at = findViewById(R.id.create_at);
        end_time = findViewById(R.id.end_time);
        timeover = findViewById(R.id.timeover);
        course_avatar = findViewById(R.id.course_avatar);
        course_name = findViewById(R.id.course_name);
        course_name_en = findViewById(R.id.course_name_en);
        course_desc = findViewById(R.id.course_desc);
        scrollview = findViewById(R.id.scrollview);
        score_rl = findViewById(R.id.score_rl);
        score = findViewById(R.id.score);
        teacher_avatar = findViewById(R.id.teacher_avatar);
        teacher_name = findViewById(R.id.teacher_name);
        comment = findViewById(R.id.comment);
        my_avatar = findViewById(R.id.my_avatar);
        answer = findViewById(R.id.answer);
        shade = findViewById(R.id.shade);
        rank_me = findViewById(R.id.rank_me);
        rank_list = findViewById(R.id.rank_list);
        listview = findViewById(R.id.listview);
        progress = findViewById(R.id.progress);
        duration = findViewById(R.id.duration);
        root = findViewById(R.id.root);
        rl = findViewById(R.id.rl);
        ll = findViewById(R.id.ll);
        bottom_padding = findViewById(R.id.bottom_padding);

        // This divider height is added once per task in setHomeworkDetailListViewHeight.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(25));
        // A one-span grid in horizontal orientation lays the ranking out as a single row that
        // scrolls sideways.
        rank_list.setLayoutManager(new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false));
        // Puts 15 percent-width units on both sides of each ranking item and removes the outer
        // spacing at the ends of the row.
        rank_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 0;
                outRect.left = AutoUtils.getPercentWidthSize(15);
                outRect.right = AutoUtils.getPercentWidthSize(15);
                outRect.bottom = 0;

                if (parent.getChildPosition(view) == 0) {
                    outRect.left = 0;
                }
                // getChildCount counts only the views currently attached, so this matches the item
                // whose adapter position is one less than that count.
                if (parent.getChildPosition(view) == parent.getChildCount() - 1) {
                    outRect.right = 0;
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }
        });
    }

    /**
     * Also called again from onNewIntent, onActivityResult and refreshReceiver, so every step in
     * the callback must be safe to repeat on views that are already filled.
     */
    private void initData() {

        final String url = Constants.BaseUrl + "/v5/homeworks/list/content?taskBlockId=" + taskBlockId;
        MyHttpUtils.requestGet(context, url, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult err) {
                // root is shown before the error message so it is not left hidden, and the
                // activity closes 600 ms later.
                root.setVisibility(View.VISIBLE);
                MyHttpUtils.onError(context, err, getString(R.string.network_error));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 600);
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("获取作业详情数据返回:" + s);
                // All later reads go through getResult() without a null check, so the response
                // must contain a result object.
                homeworkDetailBean = GsonUtils.fromJson(s, HomeworkDetailBean.class);
                course_name.setText(homeworkDetailBean.getResult().getCourseName());
                course_name_en.setText(homeworkDetailBean.getResult().getCourseNameEn());
                teacher_name.setText(homeworkDetailBean.getResult().getTeacherName());
                MyBitmapUtils.display(teacher_avatar, homeworkDetailBean.getResult().getTeacherAvatar());
                final String commentStr = homeworkDetailBean.getResult().getComment();
                // The whole comment must be digits; the pattern also accepts an empty string. A
                // numeric comment is treated as a key into the cached comment_conf.json.
                if (Pattern.compile("[0-9]*").matcher(commentStr).matches()) {
                    if (FileUtils.exists(Constants.getJsonCacheDirPath(context) + "/comment_conf.json")) {
                        String commentJson = FileUtils.fileToString(Constants.getJsonCacheDirPath(context) + "/comment_conf.json");
                        try {
                            JSONObject jsonObject = new JSONObject(commentJson);
                            // The comment string is used as a key into the top-level object, for
                            // example "12" selects jsonObject["12"]; a missing key falls back to
                            // showing the raw text.
                            JSONObject commentObj = jsonObject.optJSONObject(commentStr);
                            if (commentObj != null) {
                                // The appended "@" reserves one character at the end for the image
                                // span. The comment view stays unchanged until Glide delivers the
                                // bitmap.
                                final String newStr = commentObj.optString("comment") + "@";
                                String url = commentObj.optString("url");
                                Glide.with(context).asBitmap().load(url)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                                ImageSpan imageSpan = new ImageSpan(context, resource);
                                                SpannableString spannableString = new SpannableString(newStr);
                                                // The span covers only the last character, so for
                                                // "Well done@" (length 10) it spans indices 9 to 10
                                                // and the image replaces the "@".
                                                spannableString.setSpan(imageSpan, newStr.length() - 1, newStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                                comment.setText(spannableString);
                                            }
                                        });
                            } else {
                                comment.setText(commentStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the cached file cannot be parsed, the raw comment is shown
                            // instead.
                            comment.setText(commentStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            comment.setText(commentStr);
                        }

                    } else {
                        comment.setText(commentStr);
                    }

                } else {
                    comment.setText(commentStr);
                }

                MyBitmapUtils.display(course_avatar, homeworkDetailBean.getResult().getCourseAvatar());

                // Passes the course fields, the createAt and subtitle extras from the launching
                // intent and isHistory to each row; the click listener given here does nothing.
                homeworkDetailAdapter = new HomeworkDetailAdapter(context, homeworkDetailBean.getResult().getTaskList(), R.layout.item_homework_detail,
                        homeworkDetailBean.getResult().getCourseId(),
                        homeworkDetailBean.getResult().getCourseName(),
                        homeworkDetailBean.getResult().getCourseNameEn(),
                        getIntent().getStringExtra("createAt"), getIntent().getStringExtra("subtitle"),
                        taskBlockId,
                        isHistory,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }

                );
                listview.setAdapter(homeworkDetailAdapter);

                // Counts every page in every task (all) and the finished ones (pass); for example,
                // tasks with 3 and 2 pages of which 4 are finished give "4/5" in the progress
                // text.
                int all = 0;
                int pass = 0;
                for (int i = 0; i < homeworkDetailBean.getResult().getTaskList().size(); i++) {
                    List<HomeworkDetailBean.Page> list = homeworkDetailBean.getResult().getTaskList().get(i).getPageList();
                    for (int j = 0; j < list.size(); j++) {
                        all++;
                        if (list.get(j).isFinished()) {
                            pass++;
                        }
                    }
                }


                // A finished block shows the score area. The answer button, shade, progress and
                // duration are hidden only when rank data with the user's own entry is present.
                if (homeworkDetailBean.getResult().isFinished()) {

                    score_rl.setVisibility(View.VISIBLE);
                    if (homeworkDetailBean.getResult().getRankInfo() != null &&
                            homeworkDetailBean.getResult().getRankInfo().getMy() != null) {
                        MyBitmapUtils.display(my_avatar, homeworkDetailBean.getResult().getRankInfo().getMy().getAvatar());
                        rank_me.setText(homeworkDetailBean.getResult().getRankInfo().getRank() + "");
                        adapter = new HomeworkDetailRankAdapter(context, homeworkDetailBean.getResult().getRankInfo().getRankList());
                        rank_list.setAdapter(adapter);

                        // INVISIBLE rather than GONE keeps the answer button's space in the
                        // layout, and setHomeworkDetailListViewHeight still reads its position.
                        answer.setVisibility(View.INVISIBLE);
                        shade.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.GONE);
                        duration.setVisibility(View.GONE);
                    }
                } else {

                    // An unfinished block shows the shade, the page progress and the estimated
                    // duration in minutes.
                    score_rl.setVisibility(View.GONE);
                    shade.setVisibility(View.VISIBLE);
                    progress.setText("进度" + pass + "/" + all);
                    duration.setText("预计" + homeworkDetailBean.getResult().getDuration() + "分钟");
                }

                /*
                所有条目展开后再显示页面
                 */
                handler.postDelayed(runnable, 200);

                // The resize step is posted at 100 ms and the row-clicking runnable at 200 ms, so
                // the ListView gets its full height before the rows are clicked and root is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHomeworkDetailListViewHeight(listview, homeworkDetailAdapter, homeworkDetailBean.getResult().getTaskList().size());

                    }
                }, 100);

                // isNewIntent is set from the needContinue extra or by onNewIntent and is never
                // cleared, so every later successful load also jumps to the next unfinished
                // homework.
                if (isNewIntent) {
                    HomeworkUtils.gotoNextUnfinishedHomework(context, homeworkDetailBean, taskBlockId, homeworkDetailBean.getResult().getCourseId(), null);
                }

                score.setText(homeworkDetailBean.getResult().getScore() + "");
                // Time is left only if there is a remaining-time object with hour > 0, or hour ==
                // 0 and minute > 0. For example, 0 h 0 min gets the late label, the red background
                // and the visible timeover marker.
                if (homeworkDetailBean.getResult().getRemain_time() != null &&
                        (homeworkDetailBean.getResult().getRemain_time().getHour() > 0
                                || (homeworkDetailBean.getResult().getRemain_time().getHour() == 0
                                && homeworkDetailBean.getResult().getRemain_time().getMinute() > 0))) {
                    answer.setText("答题");
                    timeover.setVisibility(View.INVISIBLE);
                } else {
                    // The answer click handler compares the button text with the in-time label, so
                    // these two labels also decide the reported event type.
                    answer.setText("补交");
                    answer.setBackgroundResource(R.mipmap.homework_answer_bg_red);
                    timeover.setVisibility(View.VISIBLE);
                }
                // Clickability is set again below from the archived flag. The click handler itself
                // separately ignores clicks when isHistory is true.
                if (isHistory) {
                    answer.setBackgroundResource(R.mipmap.homework_answer_bg_grey);
                    answer.setClickable(false);
                }
                create_at.setText(homeworkDetailBean.getResult().getCreatedAt());
                end_time.setText(homeworkDetailBean.getResult().getEndTime());
                if (homeworkDetailBean.getResult().isArchived()) {
                    answer.setClickable(false);
                } else {
                    answer.setClickable(true);
                }
                // Degree, volume and lesson sort are joined with single spaces.
                course_desc.setText(homeworkDetailBean.getResult().getDegree() + " " + homeworkDetailBean.getResult().getVolume() + " " + homeworkDetailBean.getResult().getLessonSort());

            }
        });
    }

    /**
     * Clicks the bg view of every list row, then shows the page. It retries every 100 ms until
     * each position has an attached child, so it only finishes once all rows are laid out at once.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy, so a post from onResume and one from the load
            // callback do not both run.
            handler.removeCallbacks(runnable);

            for (int i = 0; i < listview.getCount(); i++) {
                // Child indices are offset by the first visible position; a null child means that
                // row is not attached yet.
                View view = listview.getChildAt(i - listview.getFirstVisiblePosition());
                if (view == null) {
                    handler.postDelayed(this, 100);
                    return;
                }
                view.findViewById(R.id.bg).callOnClick();
            }
            // After the loop, the first attached row gets one more click. With an empty list the
            // loop is skipped, this is null, and the page is shown at once.
            View v = listview.getChildAt(0);
            if (v != null) {
                v.findViewById(R.id.bg).callOnClick();
            }
            // From here onResume no longer restarts this runnable; the delayed log only records
            // the final list height.
            initFinished = true;
            root.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("listview 高度" + listview.getHeight());
                }
            }, 1000);
        }
    };

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clicks report the in-time or late type taken from the button label, then open the next
        // unfinished homework; with isHistory nothing happens.
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHistory) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "答题".equals(answer.getText().toString()) ? "in_time" : "not_in_time");
                    CollectorUtils.OnEvent(context, "my_homework_click", map);
                    HomeworkUtils.gotoNextUnfinishedHomework(context, homeworkDetailBean, taskBlockId, homeworkDetailBean.getResult().getCourseId(), null);
                }
            }
        });
    }


    /**
     * Reusing this activity reloads it with isNewIntent set, so the success callback jumps to the
     * next unfinished homework. taskBlockId is not re-read from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNewIntent = true;
        initData();

    }

    /**
     * A result of 1 for request code 1 reloads the block; any other result leaves the page as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                initData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homework_detail);

        taskBlockId = getIntent().getStringExtra("taskBlockId");

        // Registered before the first load and unregistered in onDestroy. The first receiver
        // closes this screen and the second reloads it.
        registerReceiver(receiver, new IntentFilter("homworkFinish"));
        registerReceiver(refreshReceiver, new IntentFilter("refreshHomeworkDetail"));

        // The needContinue extra makes the first successful load jump straight to the next
        // unfinished homework.
        isNewIntent = getIntent().getBooleanExtra("needContinue", false);
        isHistory = getIntent().getBooleanExtra("isHistory", false);

        findView();
        initData();
        setListener();
    }


    /**
     * Finishes on the UI thread when the homework-finish broadcast arrives.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };
    /**
     * Posts initData to the main-thread handler, so the reload and its view updates run on the UI
     * thread.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });

        }
    };

    boolean isNewIntent = false;
    boolean isHistory;

    /**
     * 设置Item高度适配scrollview
     */
    public void setHomeworkDetailListViewHeight(ListView listView, BaseAdapter adapter, int num) {


        // Builds a throwaway view for each task through the adapter, measures it with no size
        // limit and sums the heights. The ListView can then be sized to show every row inside the
        // ScrollView.
        int totalHeight = 0;
        for (int i = 0; i < num; i++) {
            // Passing null for the convert view makes the adapter inflate a fresh row, so
            // measuring does not touch the rows on screen.
            View listItem = adapter.getView(i, null, listView);
            ListView homework_listview = listItem.findViewById(R.id.homework_listview);
            // The nested list is made visible before measuring, so its height is counted as if the
            // row were expanded.
            homework_listview.setVisibility(View.VISIBLE);
            listItem.measure(0, 0);
            ViewGroup root = listItem.findViewById(R.id.root);
            // Rows without a root view add nothing to the total.
            if (root == null) {
                continue;
            }
            root.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED));
            homework_listview.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED));
            LogUtils.e("homework_listview.getMeasuredHeight():" +
                    homework_listview.getMeasuredHeight());
            // Each row adds its root height plus its nested list height; for example, root 200 and
            // list 400 add 600.
            totalHeight += root.getMeasuredHeight() + homework_listview.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider per task is added. For example, 3 tasks of 600 each with a 25-unit divider
        // give 1800 + 75 = 1875.
        params.height = totalHeight + (listView.getDividerHeight() * (num));

        LogUtils.e("设置的高度:" + params.height);

        listView.setLayoutParams(params);


        /**
         * scrollview不可抛，数据显示不全情况的底部填充
         */
        LogUtils.e("answer.getBottom():" + answer.getBottom() + "   scrollview:" + scrollview.getHeight());
        int screenHeight = DensityUtil.getScreenHeight();
        int topHeight = answer.getBottom();
        int shadowHeight = answer.getHeight();

        LogUtils.e("各种高度：" + screenHeight + "       " + topHeight + "        " + shadowHeight
                + "          " + checkNavigationBarShow(context, context.getWindow()));

        int realHeight = 0;

        if (checkNavigationBarShow(context, context.getWindow())) {
            realHeight = DensityUtil.getScreenHeight() - answer.getBottom() + answer.getHeight() + AutoUtils.getPercentHeightSize(126);
        } else {
            realHeight = MyApplication.getHeight(context) - answer.getBottom() + answer.getHeight() + AutoUtils.getPercentHeightSize(126);
        }


        // The gap is the ScrollView height minus the answer button's top edge, less 185
        // percent-height units. For example, a height of 1600, a bottom of 1400, a button height
        // of 120 and 185 units give 1600 - 1095 = 505, so bottom_padding becomes 505 high. The
        // padding is applied only when the gap is greater than minus 126 units.
        if (scrollview.getHeight() - (answer.getBottom() - answer.getHeight() - AutoUtils.getPercentHeightSize(185)) > -AutoUtils.getPercentHeightSize(126)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            layoutParams.height = scrollview.getHeight() - (answer.getBottom() - answer.getHeight() - AutoUtils.getPercentHeightSize(185));
            bottom_padding.setLayoutParams(layoutParams);
        }
    }

    /**
     * If the data arrived but the rows were not all clicked before the pause, the row-clicking
     * runnable is restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (homeworkDetailBean != null && !initFinished) {
            handler.postDelayed(runnable, 200);
        }
    }

    /**
     * Stops a pending row-clicking runnable while paused; onResume starts it again if it has not
     * finished.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }


    /**
     * Both receivers are unregistered before super.onDestroy, matching their registration in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }
}
