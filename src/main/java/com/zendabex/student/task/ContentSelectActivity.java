/*
 * Lets the user page through recitation content and pick which pages to recite. The "contents"
 * extra feeds a ViewPager through ContentSelectAdapter, which keeps the selection. The recite
 * button sends the selected pages, or the current page when none is selected, to ReciteActivity
 * with request code 1, and result code 1 is passed back. A "finishContentSelect" broadcast clears
 * the selection; the receiver lives from onCreate to onDestroy.
 */
package com.zendabex.student.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.task.adapter.ContentSelectAdapter;
import com.zendabex.student.task.bean.ContentSelectBean;

import java.util.ArrayList;

/**
 * 背诵内容选择：逐页浏览课文，选择要背诵的页（连续的页），进入背诵
 */
public class ContentSelectActivity extends BaseActivity {

    ImageView back;
    TextView index;
    TextView recite;
    ViewPager viewpager;
    ArrayList<ContentSelectBean> contents;
    ContentSelectAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.getSelected().clear();
            // Clearing the selection does not redraw the pages, so the same adapter is set again,
            // and the saved position is restored so the user stays on the same page.
            int current = viewpager.getCurrentItem();
            viewpager.setAdapter(adapter);
            viewpager.setCurrentItem(current);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_select);
        // A missing extra becomes an empty list, so the size checks and the index label below
        // still work.
        contents = getIntent().getParcelableArrayListExtra("contents");
        if (contents == null) {
            contents = new ArrayList<>();
        }
        back = findViewById(R.id.back);
        index = findViewById(R.id.index);
        recite = findViewById(R.id.recite);
        viewpager = findViewById(R.id.viewpager);
        adapter = new ContentSelectAdapter(context, contents, getIntent().getStringExtra("courseId"), sp.getString("userId", ""));
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third page reads "3/N".
                index.setText((position + 1) + "/" + contents.size());
            }
        });
        // onPageSelected does not fire for the first page, so the label starts as "1/N", or "0/0"
        // when there are no pages.
        index.setText((contents.size() == 0 ? 0 : 1) + "/" + contents.size());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Protects the current-page fallback below, which would fail on an empty list.
                if (contents.size() == 0) {
                    return;
                }
                // The copy is the ArrayList the extra needs, and it lets the fallback add a page
                // without changing the adapter's selection.
                ArrayList<ContentSelectBean> selected = new ArrayList<>(adapter.getSelected());
                if (selected.size() == 0) {
                    // With nothing selected while on page 3 of 5, only that page is sent.
                    selected.add(contents.get(viewpager.getCurrentItem()));
                }
                Intent intent = new Intent(context, ReciteActivity.class);
                intent.putParcelableArrayListExtra("contents", selected);
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                intent.putExtra("isHomework", getIntent().getBooleanExtra("isHomework", false));
                intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                // canCommit is set only when the selection is as large as the content, for example
                // 5 of 5; with fewer it is absent.
                if (selected.size() == contents.size()) {
                    intent.putExtra("canCommit", true);
                }
                ArrayList<Integer> pages = new ArrayList<>();
                for (int i = 0; i < selected.size(); i++) {
                    pages.add(selected.get(i).getPage());
                }
                intent.putIntegerArrayListExtra("pages", pages);
                // "page" is the first entry in the order getSelected returns.
                intent.putExtra("page", selected.get(0).getPage());
                intent.putExtra("isGui", getIntent().getBooleanExtra("isGui", false));
                startActivityForResult(intent, 1);
            }
        });
        registerReceiver(receiver, new IntentFilter("finishContentSelect"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the recite request is passed on, with its data; this screen
        // stays open.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1, data);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
