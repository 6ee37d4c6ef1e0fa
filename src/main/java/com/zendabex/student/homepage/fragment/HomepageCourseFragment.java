/*
 * Shows the user's courses in a pull-to-refresh list with load-more turned off, filled from a
 * single request to the courses main endpoint. Each successful response builds a new
 * `CollectionAdapter` from the parsed result and sets it on the list. Pull-to-refresh, `retry`,
 * `refresh` and an activity result with request code 1 and result code 2 all run `initData` again.
 * A local broadcast receiver for "refreshOnActivation" is registered when the fragment attaches
 * and unregistered in `onDestroy`.
 */
package com.zendabex.student.homepage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.homepage.adapter.CollectionAdapter;
import com.zendabex.student.homepage.bean.HomepageCourseBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

public class HomepageCourseFragment extends BaseFragment {

    ViewGroup root;
    ListView listview;
    HomepageCourseBean homepageCourseBean;
    CollectionAdapter adapter;
    SmartRefreshLayout smartRefreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_homepage_course, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        listview = (ListView) view.findViewById(R.id.listview);
        root = (ViewGroup) view.findViewById(R.id.root);
        // The bottom padding of 140 is scaled with AutoUtils before being applied, so the list's
        // last rows sit above that space.
        int padding_bottom = AutoUtils.getPercentHeightSize(140);
        root.setPadding(0, 0, 0, padding_bottom);
        smartRefreshLayout.setEnableLoadMore(false);
        initData();
        setListener();
    }

    private void setListener(){
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                initData();
            }
        });
    }

    /**
     * Passed as the second argument of `requestGet`. It turns false after the first success and
     * stays false; failures leave it true, so a retry after a failed first load passes true again.
     */
    private boolean isFirst= true;
    private void initData(){
        MyHttpUtils.requestGet(context, isFirst, Constants.BaseUrl+"/v2/courses/main", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String string) {
                isFirst = false;
                LogUtils.e("获取我的课程返回:"+string);
                hideNetworkError();
                smartRefreshLayout.finishRefresh();
                homepageCourseBean = GsonUtils.fromJson(string, HomepageCourseBean.class);
                adapter = new CollectionAdapter(context, homepageCourseBean.getResult(), R.layout.item_homepage_all_course);
                listview.setAdapter(adapter);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // The error view appears only when no response has ever parsed, so a failed
                // refresh leaves the earlier list visible.
                if (homepageCourseBean==null){
                    showNetworkError();
                }
                smartRefreshLayout.finishRefresh();
                MyHttpUtils.onError(context,errorResult,context.getString(R.string.network_fail));
            }
        });
    }


    @Override
    protected void retry() {
        super.retry();
        initData();
    }

    @Override
    public void refresh() {
        super.refresh();
        initData();
    }

    FragmentRefreshReceiver receiver;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new receiver is created on each attach and registered with `LocalBroadcastManager`, so
        // it only receives broadcasts sent within this app. `onDestroy` unregisters this same
        // instance.
        receiver = new FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("refreshOnActivation"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload needs both request code 1 and result code 2; any other pair is ignored.
        if (requestCode==1&& resultCode==2){
            initData();
        }
    }


}
