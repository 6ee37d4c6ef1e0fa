/*
 * Lists previously played videos and lets the user reopen one in VideoActivity. The constructor
 * reads a JSON array from the history key of the video_history config and parses it into
 * HistoryBean items. initView binds the items to a HistoryTitleAdapter and switches between the
 * list and an empty view. Tapping an item starts VideoActivity for a result with request code 2,
 * directly on Wi-Fi or after a confirmation alert otherwise. refreshHistory replaces the list from
 * new JSON.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.dialog.adapter.HistoryTitleAdapter;
import com.zendabex.student.homepage.bean.HistoryBean;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.video.VideoActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HistoryDialog extends Dialog {

    Activity activity;
    private ListView listView;
    HistoryTitleAdapter adapter;
    private ViewGroup rootView;
    private ViewGroup emptyView;
    /**
     * Must be the same list the adapter holds, because item clicks look up beans by adapter
     * position in it.
     */
    List<HistoryBean> historyList;

    public HistoryDialog(@NonNull Activity activity) {
        super(activity, R.style.historydialog);
        this.activity = activity;
        ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(activity, "video_history");
        String history = configFileUtils.getString("history", "");
        // size() is called on the result without a null check, so the parse has to return a list.
        historyList = GsonUtils.fromJsonArray(history, HistoryBean.class);
        initView();
    }

    private void initView() {
        final View view = View.inflate(getContext(), R.layout.dialog_history, null);
        rootView = view.findViewById(R.id.root);
        emptyView = view.findViewById(R.id.no_history);
        listView = view.findViewById(R.id.listview);
        adapter = new HistoryTitleAdapter(activity, historyList, R.layout.item_history_list);
        listView.setAdapter(adapter);
        // An empty list hides the ListView and shows the no_history view; otherwise the reverse
        // happens. refreshHistory repeats the same check.
        if (historyList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        AutoUtils.auto(view);
        setContentView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bean is final so that the confirm listener below can still read it after this
                // method returns.
                final HistoryBean bean = historyList.get(position);
                // On Wi-Fi the video opens at once. Otherwise a CustomAlertDialog titled with the
                // no_wifi string must be confirmed first.
                if (NetworkUtils.isWifiConnected(activity)) {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("videoPath", bean.getVideoPath());
                    intent.putExtra("lrcPath", bean.getLrcPath());
                    intent.putExtra("video_name", bean.getVideoName());
                    intent.putExtra("video_name_cn", bean.getVideoNameCn());
                    intent.putExtra("courseId", bean.getCourseId());
                    intent.putExtra("imageUrl", bean.getImageUrl());
                    intent.putExtra("playTime", bean.getPlayTime());
                    intent.putExtra("isHistory", true);
                    // Request code 2 is delivered to the hosting activity's onActivityResult, not
                    // to this dialog.
                    activity.startActivityForResult(intent, 2);
                } else {
                    new CustomAlertDialog(activity).setTitleText(activity.getResources().getString(R.string.no_wifi))
                            .setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the alert is dismissed before VideoActivity starts;
                                    // this history dialog stays open.
                                    dialog.dismiss();
                                    Intent intent = new Intent(activity, VideoActivity.class);
                                    intent.putExtra("videoPath", bean.getVideoPath());
                                    intent.putExtra("lrcPath", bean.getLrcPath());
                                    intent.putExtra("video_name", bean.getVideoName());
                                    intent.putExtra("courseId", bean.getCourseId());
                                    intent.putExtra("imageUrl", bean.getImageUrl());
                                    intent.putExtra("playTime", bean.getPlayTime());
                                    intent.putExtra("isHistory", true);
                                    activity.startActivityForResult(intent, 2);
                                }
                            }).show();
                }
            }
        });
    }

    HistoryChangeListener listener;

    public void setListener(HistoryChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a fresh adapter from the new list rather than changing the old one. This keeps
     * historyList and the adapter on the same list, so click positions still match. The empty-view
     * switch then works as in initView.
     */
    public void refreshHistory(String json) {
        historyList = GsonUtils.fromJsonArray(json, HistoryBean.class);
        adapter = new HistoryTitleAdapter(activity, historyList, R.layout.item_history_list);
        listView.setAdapter(adapter);
        if (historyList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface HistoryChangeListener {

        void onHistoryChanged(List<HistoryBean> historyList);

    }

    @Override
    public void show() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        // The window is made full-screen and given the historyDialogAnimation style before
        // super.show.
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }

}
