/*
 * Shows the user's join applications in a pull-to-refresh list. Each load asks MessageModel for
 * the records, parses them with Gson into an ApplyBean and installs a fresh JoinApplyAdapter. The
 * adapter reports completed actions through a listener that reloads the list. Loading runs at view
 * creation, on pull-to-refresh and on retry from the error view.
 */
package com.zendabex.student.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.message.adapter.JoinApplyAdapter;
import com.zendabex.student.message.bean.ApplyBean;
import com.zendabex.student.message.model.MessageModel;
import com.zendabex.student.message.model.MessageModelImp;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class JoinApplyFragment extends MessageFragment implements OnRefreshListener {

    /**
     * Set in onAttach and used for inflation, the model call and error messages, so it exists
     * before any view work.
     */
    Activity context;
    List<ApplyBean.ApplyResult> datas;
    JoinApplyAdapter adapter;
    ApplyBean applyBean;
    SmartRefreshLayout smartRefreshLayout;
    ListView listview;
    MessageModel model;
    boolean isRefresh;
    ViewGroup no_data;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_join_apply, null);
        AutoUtils.auto(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model and the views must exist before initData, since its callbacks use both.
        model = new MessageModelImp();

        findView(view);
        initData();
    }

    private void findView(View view) {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        listview = view.findViewById(R.id.listview);
        no_data = view.findViewById(R.id.no_data);

        // Only pull-to-refresh is enabled; there is no load-more paging.
        smartRefreshLayout.setEnableLoadMore(false);
        //刷新事件
        smartRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        model.getJoinApply(context, false, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                LogUtils.e("获取申请记录失败:" + errorResult);
                // The full-screen error shows only when no load has succeeded yet. After a
                // success, a failed refresh keeps the old list and shows only the error message.
                if (applyBean == null) {
                    showNetworkError();
                }
                //网络出错
                MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                // Stops the refresh spinner on failure too; otherwise a failed pull would keep
                // spinning.
                smartRefreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String s) {
                smartRefreshLayout.finishRefresh();
                hideNetworkError();
                LogUtils.e("获取申请记录返回:" + s);
                applyBean = GsonUtils.fromJson(s, ApplyBean.class);
                // A null or empty result shows the no_data view. The adapter is still set, so the
                // list is replaced.
                if (applyBean.getResult() == null || applyBean.getResult().size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    no_data.setVisibility(View.GONE);
                }
                // A new adapter is built on every success. When it reports success for an action,
                // initData reloads the whole list; its failures are ignored here.
                adapter = new JoinApplyAdapter(context, applyBean.getResult(), R.layout.item_join_apply, model, new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult errorResult) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        initData();
                    }
                });
                listview.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        isRefresh = true;
        initData();
    }

    @Override
    protected void retry() {
        super.retry();
        initData();
    }
}
