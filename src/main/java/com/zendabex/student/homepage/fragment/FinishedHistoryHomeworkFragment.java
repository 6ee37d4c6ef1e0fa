/*
 * Shows a paged, pull-to-refresh list of archived finished homework. Each request to the
 * finished-homeworks endpoint fetches `size` items starting at `skip`. A skip of 0 replaces the
 * list and builds a new adapter, while a larger skip appends to the list and notifies the existing
 * adapter. On a first-page load, an item passed in the `homework` argument is moved to the top,
 * setMonth labels the rows, and, if onFinishHomework is set (by the `open` argument, refresh() or
 * a matching activity result), a Handler polls until the first row can be clicked. onDestroyView
 * clears the Handler queue so pending polls do not outlive the view.
 */
package com.zendabex.student.homepage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.homepage.adapter.TaskAdapter;
import com.zendabex.student.message.bean.TaskBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedHistoryHomeworkFragment extends HomeworkFragment implements OnRefreshListener, OnLoadMoreListener {


    private ListView listview;
    private TaskAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Null until the first successful first-page load. After that it is the adapter's backing
     * list, so load-more appends to it in place.
     */
    private List<TaskBean.TaskResult> datas;
    /**
     * Last parsed response, replaced on every successful request.
     */
    private TaskBean taskBean;
    private Activity context;
    /**
     * Drives the delayed click on the first row and is emptied in onDestroyView.
     */
    private Handler handler = new Handler();
    ViewGroup no_data;
    boolean isRefresh;
    /**
     * Page size sent in the size query parameter. It is also the threshold for more pages: a page
     * shorter than 10 turns load-more off.
     */
    int size = 10;
    /**
     * When true, the next first-page load arms the automatic click on the first row's close view
     * and then resets the flag to false.
     */
    public boolean onFinishHomework = false;

    /**
     * Builds the month key used to group rows, so all items created in the same calendar month
     * share one key.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");
    /**
     * Parses createdAt strings in HTTP-date form with a literal GMT suffix. Locale.US keeps the
     * English day and month names parseable whatever the device language.
     */
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 1 reloads from the first page with the auto-click armed.
        if (requestCode == 1 && resultCode == 1) {
            onFinishHomework = true;
            refreshData();
        }
        if (requestCode == 2 && requestCode == 2) {
            onFinishHomework = true;
            refreshData();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_history_homework_finished, null);
        // AutoUtils.auto rescales the inflated view tree before it is returned.
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending first-row polling before the view is torn down, because the Runnable
        // reads listview.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        listview = (ListView) view.findViewById(R.id.listview);
        no_data = view.findViewById(R.id.no_data);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // An `open` argument arms the auto-click for the initial load.
        if (getArguments() != null) {
            if (getArguments().getBoolean("open", false)) {
                onFinishHomework = true;
            }
        }
        getData(0);
    }

    @Override
    public void refresh() {
        super.refresh();
        onFinishHomework = true;
        refreshData();
    }

    @Override
    protected void retry() {
        super.retry();
        getData(0);
    }

    private void refreshData() {
        // Reloads from the first page; skip 0 makes onSuccess rebuild the list and adapter.
        isRefresh = true;
        getData(0);
    }

    private void getData(final int skip) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("skip", skip);
            jsonObject.put("size", size);

            // Paging goes in the query string: size and skip, plus the isArchived=1 flag.
            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v2/homeworks/finished?size=" + size + "&skip=" + skip + "&isArchived=1", "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    // The error view appears only when nothing has been loaded yet, so an existing
                    // list stays on screen. Both indicators are finished so neither spinner
                    // sticks.
                    if (datas == null) {
                        showNetworkError();
                    }
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }

                @Override
                public void onSuccess(String result) {
                    hideNetworkError();
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    LogUtils.e("获取历史已完成作业返回:" + result);
                    taskBean = GsonUtils.fromJson(result, TaskBean.class);
                    // A first page replaces the whole list. Any other skip appends in the else
                    // branch.
                    if (skip == 0) {
                        datas = taskBean.getResult();
                        if (getArguments() != null) {
                            if (getArguments().getSerializable("homework") != null) {//刚刚完成的设为第一个
                                TaskBean.TaskResult taskResult = (TaskBean.TaskResult) getArguments().getSerializable("homework");
                                // Removes the first server row with the same homework id, so the
                                // argument item is not listed twice, then inserts the argument
                                // item at index 0. Clearing the argument stops later refreshes
                                // from reinserting it.
                                for (int i = 0; i < datas.size(); i++) {
                                    if (datas.get(i).getHomeworkId().equals(taskResult.getHomeworkId())) {
                                        datas.remove(i);
                                        break;
                                    }
                                }
                                datas.add(0, taskResult);
                                getArguments().putSerializable("homework", null);
                            }
                        }
                        setMonth(datas);
                        adapter = new TaskAdapter(context, datas, R.layout.item_homework_history_finished, true);
                        listview.setAdapter(adapter);
                        if (FinishedHistoryHomeworkFragment.this.onFinishHomework) {
                            onFinishHomework = false;
                            // Wait until the first row is laid out, then click its close view
                            handler.removeCallbacksAndMessages(null);
                            // Removing earlier callbacks first keeps a single polling loop. The
                            // first try runs after 800 ms and then every 400 ms until a first row
                            // with a close view exists. An empty list ends the loop without a
                            // click.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listview.getCount() == 0) {
                                        return;
                                    }
                                    View v = listview.getChildAt(0);
                                    if (v != null) {
                                        if (v.findViewById(R.id.close) != null) {
                                            v.findViewById(R.id.close).callOnClick();
                                        } else {
                                            handler.postDelayed(this, 400);
                                        }
                                    } else {
                                        handler.postDelayed(this, 400);
                                    }

                                }
                            }, 800);
                        }

                        if (datas == null || datas.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                        // A first page shorter than size, e.g. 7 rows out of 10, means there are
                        // no further pages.
                        if (datas.size() < size) {
                            smartRefreshLayout.setEnableLoadMore(false);
                        } else {
                            smartRefreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        // For later pages, the returned page's own length decides. With 20 rows
                        // loaded, skip 20 asks for up to 10 more, and getting fewer than 10 back
                        // turns load-more off.
                        if (taskBean.getResult().size() < size) {
                            smartRefreshLayout.setEnableLoadMore(false);
                        } else {
                            smartRefreshLayout.setEnableLoadMore(true);
                        }
                        datas.addAll(taskBean.getResult());
                        // Runs over the whole list again, so month labels are recomputed with the
                        // appended rows included.
                        setMonth(datas);
                        adapter.notifyDataSetChanged();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Labels the first item of each calendar month in list order. Each createdAt is parsed and
     * formatted as year/month, and only the item where that key first appears receives it through
     * setDay. Later items in the same month are not touched, and an item whose date fails to parse
     * is skipped after its stack trace is printed.
     */
    private void setMonth(List<TaskBean.TaskResult> datas) {
        Date date;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).getSorted();
            try {
                date = simpleDateFormat2.parse(datas.get(i).getHomeworkCreatedAt());
                String date2 = simpleDateFormat.format(date);
                if (!list.contains(date2)) {
                    list.add(date2);
                    datas.get(i).setDay(date2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isRefresh = true;
        getData(0);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The next page starts after the rows already held. With nothing loaded, it falls back to
        // the first page.
        if (datas != null) {
            LogUtils.e("loadmore:" + datas.size());
            getData(datas.size());
        } else {
            getData(0);
        }
    }
}
