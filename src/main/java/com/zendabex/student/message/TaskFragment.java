/*
 * Shows the student's unfinished homework in a paged list with pull-to-refresh and load-more.
 * Every fetch goes through getData(skip): skip 0 replaces the list and adapter, and any other skip
 * appends to datas. Taps open the homework detail screen for a result, and returning from it
 * reloads from the start. The datas field is shared by the click handler, load-more offset and
 * error handling, and stays null until the first successful page.
 */
package com.zendabex.student.message;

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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zendabex.student.R;
import com.zendabex.student.homepage.adapter.TaskAdapter;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.message.bean.TaskBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * The task box of the message center: the student's homework still to do.
 */
public class TaskFragment extends MessageFragment implements OnRefreshListener, OnLoadMoreListener {

    SmartRefreshLayout smartRefreshLayout;
    ListView listview;
    ViewGroup no_data;
    TaskAdapter adapter;
    /**
     * Null until the first successful fetch. The null check decides whether a failure replaces the
     * screen with the error view.
     */
    List<TaskBean.TaskResult> datas;
    /**
     * Page size, used both in the query and to decide whether another page may exist.
     */
    int size = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the finished-homework list layout and its item ids; AutoUtils scales it like
        // the rest of the app.
        View view = View.inflate(context, R.layout.fragment_homework_finished, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        listview = view.findViewById(R.id.listview);
        no_data = view.findViewById(R.id.no_data);
        // Load-more stays off until a page comes back full.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes datas directly, which holds because the adapter is
                // built on that same list.
                openTask(datas.get(position));
            }
        });
        getData(0);
    }

    private void getData(final int skip) {
        // Asks for unfinished homework (isDone=0) starting at skip. The boolean is the one
        // MessageModelImp passes as showDialog, false here.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v4/homeworks/list?size=" + size + "&skip=" + skip + "&isDone=0", "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                // Both spinners are stopped whichever action started the request.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // Once data is on screen a failed refresh or load-more keeps the list and only
                // reports the error.
                if (datas == null) {
                    showNetworkError();
                }
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.e("获取任务返回:" + response);
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                hideNetworkError();
                TaskBean taskBean = GsonUtils.fromJson(response, TaskBean.class);
                // A reply without a result list is treated like a failure, even though the request
                // itself succeeded.
                if (taskBean == null || taskBean.getResult() == null) {
                    showNetworkError();
                    return;
                }
                // skip 0 comes from the first load, pull-to-refresh, retry or returning from a
                // detail screen. Each of these rebuilds the adapter from a fresh list.
                if (skip == 0) {
                    datas = taskBean.getResult();
                    adapter = new TaskAdapter(context, datas, R.layout.item_homework_finished);
                    listview.setAdapter(adapter);
                    // The empty view is only updated for the first page, since appending can never
                    // empty the list.
                    no_data.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    datas.addAll(taskBean.getResult());
                    adapter.notifyDataSetChanged();
                }
                // With size 10, a page of 10 keeps load-more on and a page of 7 turns it off. If
                // the last page is exactly 10, one more request returns 0 and then turns it off.
                smartRefreshLayout.setEnableLoadMore(taskBean.getResult().size() >= size);
            }
        });
    }

    private void openTask(TaskBean.TaskResult task) {
        Intent intent = new Intent(context, HomeworkDetailActivity.class);
        // When action is missing or its taskBlockId is null or empty, the task's own taskId is
        // passed under the same extra key.
        if (task.getAction() == null || TextUtils.isEmpty(task.getAction().getTaskBlockId())) {
            intent.putExtra("taskBlockId", task.getTaskId());
        } else {
            intent.putExtra("taskBlockId", task.getAction().getTaskBlockId());
        }
        intent.putExtra("createAt", task.getCreatedAt());
        intent.putExtra("subtitle", task.getSubtitle());
        intent.putExtra("remain_time", task.getRemain_time());
        // Request code 1 is the one onActivityResult watches.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any resultCode, including a cancelled return.
        if (requestCode == 1) {
            getData(0);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getData(0);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The offset is the number of items already loaded. For example, 20 loaded items request
        // skip=20.
        getData(datas == null ? 0 : datas.size());
    }

    @Override
    protected void retry() {
        // After the base class's retry, reloads from the first page.
        super.retry();
        getData(0);
    }
}
