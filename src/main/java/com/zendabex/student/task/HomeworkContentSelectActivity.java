/*
 * Shows the parcelled content items from the launching intent in a swipeable pager, with a second
 * pager of page numbers that mirrors it, and lets the student pick items to recite. Confirm sends
 * the selection, together with most of the incoming extras, to HomeworkReciteActivity with request
 * code 1. The screen closes with result 1 in three cases: the launching intent asks for it up
 * front, the recite screen returns result 1, or the finish broadcast arrives, which backing out
 * through the dialog sends. onCreate registers the receiver before findView and initData run, and
 * onDestroy copes with it never having been registered.
 */
package com.zendabex.student.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.homepage.adapter.ScaleAlphaPageTransformer;
import com.zendabex.student.task.adapter.HomepagePageIndexAdapter;
import com.zendabex.student.task.adapter.HomeworkContentSelectAdapter;
import com.zendabex.student.task.adapter.IndexPageTransformer;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.ui.IndexViewPager;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkContentSelectActivity extends BaseShowMedalActivity {

    private ImageView back;
    private ViewPager page_select;
    private IndexViewPager page_index;
    private TextView confirm;
    private HomeworkContentSelectAdapter adapter;
    /**
     * contents holds the items taken from the intent, and its order sets the page positions in
     * both pagers.
     */
    List<ContentSelectBean> contents, commited;
    /**
     * One label per entry of contents, in the same order: each is that item's page number as text,
     * and the labels feed the index pager.
     */
    List<String> indexs;
    /**
     * xmls, records, sentences and scores start empty in initData and are handed to the recite
     * screen as they are.
     */
    ArrayList<String> xmls;
    private HomepagePageIndexAdapter indexAdapter;
    ArrayList<String> records, sentences, scores;
    String courseId;
    /**
     * Position of the first selected item in contents, minus one. It is set on each confirm.
     */
    int first_selected_index;
    /**
     * Created in onCreate even when the screen closes early, so onDestroy always has an object to
     * unregister.
     */
    HomeworkFinishBroadCast homeworkFinishBroadCast;

    private void findView() {
        page_select = findViewById(R.id.page_select);
        page_index = findViewById(R.id.page_index);
        back = findViewById(R.id.back);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is only set by initData, so without it there is nothing to select from
                // and a toast is shown instead.
                if (adapter == null) {
                    ToastUtils.show(context, "字幕文件获取失败!");
                    return;
                }
                ArrayList<ContentSelectBean> selected = adapter.getSelected();
                // An empty selection does nothing, and no screen is started.
                if (selected.size() == 0) return;
                // Example: if the first selected item sits at index 3 of contents, the field
                // becomes 2. If indexOf does not find it, it returns -1 and the field becomes -2.
                first_selected_index = contents.indexOf(selected.get(0)) - 1;
                Intent intent = new Intent(context, HomeworkReciteActivity.class);
                intent.putParcelableArrayListExtra("contents", selected);
                intent.putExtra("courseId", courseId);
                intent.putExtra("isHomework", true);
                intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                intent.putStringArrayListExtra("xmls", xmls);
                intent.putStringArrayListExtra("records", records);
                intent.putStringArrayListExtra("sentences", sentences);
                intent.putStringArrayListExtra("scores", scores);
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                // canCommit is put only when every item is selected; otherwise the extra is
                // absent.
                if (selected.size() == contents.size()) {
                    intent.putExtra("canCommit", true);
                }
                intent.putExtra("isContinue", getIntent().getBooleanExtra("isContinue", false));
                // This put replaces the true stored under the same key above, so the recite screen
                // gets the flag that the caller passed.
                intent.putExtra("isHomework", getIntent().getBooleanExtra("isHomework", false));
                intent.putExtra("isHistory", getIntent().getBooleanExtra("isHistory", false));
                intent.putExtra("subtitle_1", getIntent().getStringExtra("subtitle_1"));
                intent.putExtra("subtitle_2", getIntent().getStringExtra("subtitle_2"));
                intent.putExtra("finishedHomeworkCount", getIntent().getIntExtra("finishedHomeworkCount", 0));
                intent.putExtra("homeworkCount", getIntent().getIntExtra("homeworkCount", 0));
                intent.putExtra("taskBlockId", getIntent().getStringExtra("taskBlockId"));
                // Request code 1 is the one onActivityResult checks for the finish signal.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initData() {
        indexs = new ArrayList<>();
        xmls = new ArrayList<>();
        records = new ArrayList<>();
        sentences = new ArrayList<>();
        scores = new ArrayList<>();
        commited = new ArrayList<>();
        contents = getIntent().getParcelableArrayListExtra("contents");
        // Example: items on pages 1, 2 and 5 give the labels "1", "2" and "5".
        for (int i = 0; i < contents.size(); i++) {
            indexs.add((contents.get(i).getPage()) + "");
        }
        adapter = new HomeworkContentSelectAdapter(context, contents);
        indexAdapter = new HomepagePageIndexAdapter(context, indexs);
        page_select.setAdapter(adapter);
        page_index.setAdapter(indexAdapter);
        // Selecting a page in the content pager moves the index pager to the same position. A
        // position past the label count is clamped to the last label, and with no labels nothing
        // moves.
        page_select.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                if (i < indexs.size()) {
                    page_index.setCurrentItem(i);
                } else {
                    if (indexs.size() != 0)
                        page_index.setCurrentItem(indexs.size() - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
        });
        // The content pager keeps three pages on each side alive and uses a margin scaled through
        // AutoUtils from 30. The index pager keeps seven pages for its smaller items and uses a
        // margin scaled from 84.
        page_select.setOffscreenPageLimit(3);
        page_select.setPageMargin(AutoUtils.getPercentWidthSize(30));
        page_select.setPageTransformer(false, new ScaleAlphaPageTransformer());
        page_index.setOffscreenPageLimit(7);
        page_index.setPageMargin(AutoUtils.getPercentWidthSize(84));
        page_index.setPageTransformer(false, new IndexPageTransformer());
        // Mirror of the listener above: a selection in the index pager drives the content pager,
        // with the same clamp.
        page_index.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (i < indexs.size()) {
                    page_select.setCurrentItem(i);
                } else {
                    if (indexs.size() != 0)
                        page_select.setCurrentItem(indexs.size() - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
    }

    /**
     * Result 1 tells the caller that the homework is done, so it can close too.
     */
    private void onHomeworkFinish() {
        setResult(1);
        finish();
    }

    /**
     * Listens for the action that onBackPressed sends, and closes this screen with result 1 when
     * it arrives.
     */
    public class HomeworkFinishBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHomeworkFinish();
        }
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("contentselect   requestCode:" + requestCode + "    resultCode:" + resultCode);
        // Result 1 from the recite screen, started with request 1, is passed on upward and this
        // screen closes, so the stack of screens unwinds.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog's cancel button, labelled 确定, is the one that leaves: it sends the finish
        // broadcast, which this screen's own receiver turns into result 1, and then finishes. The
        // confirm button, labelled 取消, only dismisses the dialog.
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        customAlertDialog.setTitleText(getResources().getString(R.string.homework_onback));
        customAlertDialog.setCancelText("确定");
        customAlertDialog.setConfirmText("取消");
        customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                customAlertDialog.dismiss();
                sendBroadcast(new Intent("homworkContentSelecte"));
                HomeworkContentSelectActivity.this.finish();
            }
        });
        customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        customAlertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_content_select);
        courseId = getIntent().getStringExtra("courseId");
        homeworkFinishBroadCast = new HomeworkFinishBroadCast();
        // When the caller asks for it, the screen closes at once with result 1, before the
        // receiver is registered and before any view is bound.
        boolean isNeedFinished = getIntent().getBooleanExtra("needFinished", false);
        if (isNeedFinished) {
            setResult(1);
            finish();
            return;
        }
        registerReceiver(homeworkFinishBroadCast, new IntentFilter("homworkContentSelecte"));
        // findView must run before initData, which sets adapters and listeners on the pagers that
        // findView looks up.
        findView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(homeworkFinishBroadCast);
        } catch (IllegalArgumentException e) {
            // The receiver is not registered when onCreate finished early
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }
}
