/*
 * Shows a paged, pull-to-refresh list of finished homework from the v4 list endpoint with
 * isDone=1, and opens a detail screen when a row is tapped. getData(skip, showLoading) fetches
 * `size` items starting at `skip`. Skip 0 builds a new adapter around a fresh list, and larger
 * skips append. Pull-to-refresh, refresh() and matching activity results first set datas to null,
 * so a failure during a reload shows the network error view and taps are ignored until data
 * returns. After each successful load, setDay gives the first row of each calendar day a day
 * label, using special labels for today and yesterday.
 */
package com.zendabex.student.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.adapter.TaskAdapter;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.message.bean.TaskBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedHomeworkFragment extends HomeworkFragment implements OnRefreshListener, OnLoadMoreListener {


    private ListView listview;
    private TaskAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Adapter's backing list and the source for click positions. It is null before the first
     * success and during a reload.
     */
    private List<TaskBean.TaskResult> datas;
    private TaskBean taskBean;
    ViewGroup no_data;
    boolean isRefresh;
    /**
     * Page size for the query string and the threshold that decides whether load-more stays
     * enabled.
     */
    int size = 10;
    public boolean onFinishHomework = false;

    /**
     * Day key used to group rows. It is compared as a string against today's and yesterday's dates
     * in the same pattern.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 1 reloads the list from the first page.
        if (requestCode == 1 && resultCode == 1) {
            onFinishHomework = true;
            onRefresh();
        }
        if (requestCode == 2 && requestCode == 2) {
            onFinishHomework = true;
            onRefresh();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_homework_finished, null);
        AutoUtils.auto(view);
        return view;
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
        // The divider gap is AutoUtils' screen-scaled size for 35 design units.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(35));
        if (getArguments() != null) {
            if (getArguments().getBoolean("open", false)) {
                onFinishHomework = true;
            }
        }
        // The initial load shows no loading dialog.
        getData(0, false);
        setListener();
    }


    @Override
    public void refresh() {
        super.refresh();
        onFinishHomework = true;
        onRefresh();
    }

    @Override
    protected void retry() {
        super.retry();
        // Retry is the only path here that shows the LoadingDialog. Both onFail and onSuccess
        // dismiss it.
        getData(0, true);
    }


    private void onRefresh() {
        isRefresh = true;
        // Dropping datas first means a failed reload shows the network error view. It also makes
        // onLoadMore restart at skip 0 until the reload succeeds.
        datas = null;
        getData(0, false);
    }

    private void getData(final int skip, boolean showLoading) {
        if (showLoading) {
            LoadingDialog.showLoading(context);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skip", skip);
            jsonObject.put("size", size);

            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v4/homeworks/list?size=" + size + "&skip=" + skip + "&isDone=1", "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    // An empty screen gets the error view, while loaded rows are kept.
                    if (datas == null) {
                        showNetworkError();
                    }
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccess(String result) {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    LoadingDialog.dismissLoading();
                    LogUtils.e("获取已完成作业返回:" + result);
                    taskBean = GsonUtils.fromJson(result, TaskBean.class);
                    // A response that doesn't parse into a bean with a result list is treated like
                    // a network failure. The indicators and dialog were already closed above.
                    if (taskBean == null || taskBean.getResult() == null) {
                        showNetworkError();
                        return;
                    }
                    if (skip == 0) {
                        datas = taskBean.getResult();
                        if (getArguments() != null) {
                            if (getArguments().getSerializable("homework") != null) {//刚刚完成的设为第一个
                                TaskBean.TaskResult taskResult = (TaskBean.TaskResult) getArguments().getSerializable("homework");
                                for (int i = 0; i < datas.size(); i++) {
                                    // Duplicates are matched by task block id, and only the first
                                    // match is removed before the argument item goes to the top.
                                    if (datas.get(i).getTaskBlockId().equals(taskResult.getTaskBlockId())) {
                                        datas.remove(i);
                                        break;
                                    }
                                }
                                datas.add(0, taskResult);
                                getArguments().putSerializable("homework", null);
                            }
                        }
                        setDay(datas);
                        adapter = new TaskAdapter(context, datas, R.layout.item_homework_finished);
                        listview.setAdapter(adapter);
                        LogUtils.e("onFinishHomework:" + onFinishHomework);
                        if (datas == null || datas.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }

                    } else {
                        datas.addAll(taskBean.getResult());
                        setDay(datas);
                        adapter.notifyDataSetChanged();

                    }

                    // Both branches decide load-more from the page just returned: a full page of
                    // 10 keeps it on, while e.g. 4 rows turns it off.
                    if (taskBean.getResult().size() < size) {
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each item's sorted value is taken as seconds since the epoch and multiplied by 1000 for
     * milliseconds, so 60 becomes 60000. A formatted day equal to today's or yesterday's formatted
     * date is swapped for a fixed label. Only the first item of each label, in list order, gets
     * setDay.
     */
    private void setDay(List<TaskBean.TaskResult> datas) {
        Date date;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            date = new Date((long) (datas.get(i).getSorted() * 1000.0));
            String date2 = simpleDateFormat.format(date);
            if (date2.equals(simpleDateFormat.format(new Date()))) {
                date2 = "今天";
            } else if (date2.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))) {
                date2 = "昨天";
            }
            if (!list.contains(date2)) {
                list.add(date2);
                datas.get(i).setDay(date2);
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isRefresh = true;
        datas = null;
        getData(0, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (datas != null) {
            // Continues after the rows already held, or starts from the first page when none are
            // loaded.
            getData(datas.size(), false);
        } else {
            getData(0, false);
        }
    }


    private void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while datas is null, such as during a reload.
                if (datas == null) {
                    return;
                }
                CollectorUtils.OnEvent(context, "my_homework_check");
                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                // Uses the action's task block id when there is one. TextUtils.isEmpty also treats
                // null as empty, and in that case the task id is sent under the same taskBlockId
                // key.
                if (TextUtils.isEmpty(datas.get(position).getAction().getTaskBlockId())) {
                    intent.putExtra("taskBlockId", datas.get(position).getTaskId());
                } else {
                    intent.putExtra("taskBlockId", datas.get(position).getAction().getTaskBlockId());
                }
                // Creation time, subtitle and remaining time of the tapped row go to the detail
                // screen as extras.
                intent.putExtra("createAt", datas.get(position).getCreatedAt());
                intent.putExtra("subtitle", datas.get(position).getSubtitle());
                intent.putExtra("remain_time", datas.get(position).getRemain_time());
                startActivity(intent);
            }
        });
    }

}
