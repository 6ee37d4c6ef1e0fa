/*
 * Lets the student pick one or more content blocks from a grid and start a recitation of them.
 * onCreate reads the candidate blocks from the launching intent, registers a broadcast receiver,
 * builds the adapter in initView, and then attaches the recite handler in setListener. The
 * adapter's selected list is the state shared by the receiver and the recite button: the receiver
 * empties it, and the button forwards it. The extras this activity received are passed on to
 * ReciteActivity.
 */
package com.zendabex.student.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.task.adapter.MultipleContentSelectAdapter;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MultipleContentSelectActivity extends BaseActivity {

    ImageView back;
    TextView recite;
    GridView gridview;
    /**
     * Holds the candidate blocks from the "contents" extra. It is compared with the selection size
     * to decide whether the recitation may be committed.
     */
    List<ContentSelectBean> contents;
    MultipleContentSelectAdapter adapter;

    /**
     * A "finishContentSelect" broadcast empties the selection. Setting the same adapter on the
     * grid again makes every cell redraw without its selected state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.selected.clear();
            gridview.setAdapter(adapter);
        }
    };

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        recite = (TextView) findViewById(R.id.recite);
        gridview = (GridView) findViewById(R.id.gridview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter gets the course id from the intent and the user id from shared preferences,
        // falling back to an empty string. It keeps its own selected list, which the rest of this
        // class reads and clears directly.
        adapter = new MultipleContentSelectAdapter(context, contents, getIntent().getStringExtra("courseId"), sp.getString("userId", ""), R.layout.item_multiple_content_select);
        gridview.setAdapter(adapter);
    }

    private void setListener() {
        recite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recitation needs at least one selected block; with none, only a toast is shown.
                if (adapter.selected.size() == 0) {
                    ToastUtils.show(context, getString(R.string.please_select_content));
                } else {
                    Intent intent = new Intent(context, ReciteActivity.class);
                    intent.putParcelableArrayListExtra("contents", adapter.selected);
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    intent.putExtra("isHomework", getIntent().getBooleanExtra("isHomework", false));
                    intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
                    intent.putStringArrayListExtra("xmls", getIntent().getStringArrayListExtra("xmls"));
                    intent.putStringArrayListExtra("records", getIntent().getStringArrayListExtra("records"));
                    intent.putStringArrayListExtra("sentences", getIntent().getStringArrayListExtra("sentences"));
                    intent.putStringArrayListExtra("scores", getIntent().getStringArrayListExtra("scores"));
                    intent.putExtra("video_name_cn", getIntent().getStringExtra("video_name_cn"));
                    intent.putExtra("video_name", getIntent().getStringExtra("video_name"));
                    // canCommit is set only when every block was chosen. For example, 3 of 3 sets
                    // it and 2 of 3 leaves the extra absent, so the receiver's default applies.
                    if (adapter.selected.size() == contents.size()) {
                        intent.putExtra("canCommit", true);
                    }
                    // Collects each selected block's page in selection order, so the next screen
                    // gets page numbers alongside the blocks themselves.
                    ArrayList<Integer> pages = new ArrayList<>();
                    for (int i = 0; i < adapter.selected.size(); i++) {
                        pages.add(adapter.selected.get(i).getPage());
                    }
                    intent.putIntegerArrayListExtra("pages", pages);
                    intent.putExtra("isGui", getIntent().getBooleanExtra("", getIntent().getBooleanExtra("isGui", false)));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_content_select);
        // Must run before initView, because the adapter is built from this list.
        contents = getIntent().getParcelableArrayListExtra("contents");
        // Registered here and unregistered in onDestroy, so broadcasts are heard only while this
        // activity exists.
        registerReceiver(receiver, new IntentFilter("finishContentSelect"));
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
