/*
 * Shows a paged list of homework that is archived and not done, fetched twenty rows at a time from
 * the v4 homeworks list endpoint. getData drives everything. View creation, pull-to-refresh,
 * retry, refresh and a return with request code 1 all call it with skip 0, which replaces the list
 * and builds a new adapter. Load-more passes the current row count as skip and appends to the
 * list. Each success labels rows by calendar day through setDay and turns load-more off when a
 * page comes back short. Server error 20102 opens a dialog that either sends the student to
 * goto_class or closes the host activity.
 */
package com.zendabex.student.homepage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.homepage.MyApplyActivity;
import com.zendabex.student.homepage.adapter.HomeworkAdapter;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.homepage.bean.UnfinishedHomeworkBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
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

public class UnFinishedHistoryHomeworkFragment extends HomeworkFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Page length for every request; a page holding fewer rows than this is taken as the last one.
     */
    int size = 20;
    private SmartRefreshLayout smartRefreshLayout;
    private ListView listview;
    /**
     * Stays null until the first successful load and is reset to null in onActivityResult; onFail
     * uses null to decide whether to show the full network-error view.
     */
    private List<Homework> datas;
    private HomeworkAdapter adapter;
    ViewGroup no_data;
    UnfinishedHomeworkBean unfinishedHomeworkBean;
    /**
     * Day-level key in the default time zone, so two timestamps on the same calendar day format to
     * the same string in setDay.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Reloads the first page quietly, without the blocking loading dialog.
     */
    @Override
    public void refresh() {
        super.refresh();
        getData(0, false);
    }

    /**
     * Reloads the first page and shows the loading dialog while it runs.
     */
    @Override
    protected void retry() {
        super.retry();
        getData(0, true);

    }

    private void getData(int skip, boolean showLoading) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", size);
            jsonObject.put("skip", skip);
            if (showLoading) {
                LoadingDialog.showLoading(context);
            }
            // Paging is carried only in the query string, so skip 40 asks for rows 41 to 60 of the
            // archived, not-done homework.
            MyHttpUtils.requestGet(context, false, Constants.BaseUrl+"/v4/homeworks/list?size="+size+"&skip="+skip+"&isArchived=1&isDone=0", "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult result) {
                    // The error view appears only when nothing has loaded yet, so rows already on
                    // screen stay visible after a failed refresh or load-more.
                    if (datas == null) {
                        showNetworkError();
                    }
                    // The same callback serves refresh and load-more, so both indicators are
                    // stopped whichever gesture started the request.
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    LoadingDialog.dismissLoading();
                    // With no parsed result body, handling goes to MyHttpUtils.onError with the
                    // generic network-failure text.
                    if (result == null || result.getResult() == null) {
                        MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                    } else if ("20102".equals(result.getResult().getCode())) {//当学生不在班级里时，提醒学生加班
                        // While the inherited guide is still to be shown, the no-class alert waits
                        // until the guide dialog is dismissed, and the guide is then recorded as
                        // seen under the "homework" key.
                        if (needShowGuide){
                            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CustomAlertDialog guideAlert=new CustomAlertDialog(context);
                                    guideAlert.setTitleText(context.getResources().getString(R.string.no_class));
                                    guideAlert.setConfirmListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // goto_class only starts an asynchronous request, so
                                            // the host activity finishes right away while that
                                            // request is still running.
                                            goto_class();
                                            dialog.dismiss();
                                            context.finish();
                                        }
                                    });
                                    guideAlert.setCancelListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            context.finish();
                                        }
                                    });
                                    guideAlert.show();
                                    GuideUtils.setGuide(context,"homework");
                                }
                            });
                        }else {

                        CustomAlertDialog dialog = new CustomAlertDialog(context);
                        dialog.setTitleText(context.getResources().getString(R.string.no_class));
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goto_class();
                                dialog.dismiss();
                                context.finish();
                            }
                        });
                        dialog.setCancelListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling also closes the host activity, so the homework screen
                                // is not left open without a class.
                                context.finish();
                            }
                        });
                            dialog.show();
                    }} else {
                        // Any other server error code is shown as a toast with the server's own
                        // error text.
                        ToastUtils.show(context, result.getResult().getError());
                    }
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.e("获取历史未完成作业返回:" + s);
                    hideNetworkError();
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    unfinishedHomeworkBean = GsonUtils.fromJson(s, UnfinishedHomeworkBean.class);
                    // Skip 0 means a fresh load, so the list and adapter are rebuilt and rows from
                    // earlier pages are dropped.
                    if (skip == 0) {
                        datas = unfinishedHomeworkBean.getResult();
                        setDay(datas);
                        adapter = new HomeworkAdapter(context, datas, R.layout.item_homework_history_unfinished);
                        listview.setAdapter(adapter);
                        // The empty placeholder is toggled only on a first-page load; an empty
                        // appended page leaves it unchanged.
                        if (datas == null || datas.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                    } else {
                        datas.addAll(unfinishedHomeworkBean.getResult());
                        // setDay runs over the whole merged list, so labels already used on
                        // earlier pages are taken into account.
                        setDay(datas);
                        adapter.notifyDataSetChanged();
                    }
                    // For example, a page of 20 rows keeps load-more on, and a page of 13 turns it
                    // off until the next first-page load turns it back on.
                    if (unfinishedHomeworkBean.getResult().size() < size) {
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                    LoadingDialog.dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses the next screen from the first group returned. No groups opens JoinClassActivity. A
     * first group with status "pending" opens MyApplyActivity with that group's details. Any other
     * status opens JoinClassActivity. The host activity finishes once the new screen is started.
     */
    private void goto_class(){
        new GroupApiImpl().getUserGroups(context, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                ToastUtils.show(context,context.getString(R.string.get_myclass_error));
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("获取班级信息返回:"+s);
                if (MyHttpUtils.isSuccess(s)){
                    Intent intent=null;
                    GroupBean groupBean= GsonUtils.fromJson(s, GroupBean.class);
                    if (groupBean.getResult().size()==0){
                        intent=new Intent(context, JoinClassActivity.class);
                    }else{
                        GroupBean.GroupInfo groupInfo= groupBean.getResult().get(0);
                        if ("pending".equals(groupInfo.getStatus())){
                            intent=new Intent(context, MyApplyActivity.class);
                            intent.putExtra("orgName",groupInfo.getOrgName());
                            intent.putExtra("groupName",groupInfo.getGroupName());
                            intent.putExtra("class_code",groupInfo.getInviteCode());
                            intent.putExtra("apply_time",groupInfo.getCreatedAt());
                            intent.putExtra("groupId",groupInfo.getGroupId());
                        }else{
                            intent=new Intent(context, JoinClassActivity.class);
                        }

                    }
                    context.startActivity(intent);
                    context.finish();
                }else{
                    ToastUtils.show(context,context.getString(R.string.get_myclass_error));
                }
            }
        });
    }

    /**
     * Puts a day label only on the first row of each calendar date. For example, three rows from
     * today give the first one "今天", and the other two keep whatever day value they already had.
     */
    private void setDay(List<Homework> datas) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // The sorted value is read as seconds since the epoch and scaled to milliseconds for
            // Date.
            long time = (long) (datas.get(i).getSorted() * 1000.0);
            try {
                String date = simpleDateFormat.format(new Date(time));
                if (date.equals(simpleDateFormat.format(new Date()))) {
                    date = "今天";
                } else if (date.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))) {
                    date = "昨天";
                }
                // The list records labels already given out, so each date is labelled once in the
                // pass.
                if (!list.contains(date)) {
                    list.add(date);
                    datas.get(i).setDay(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 clears the list before reloading, so a failed reload shows the
        // network-error view instead of stale rows.
        if (requestCode==1){
            datas=null;
            getData(0,true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and AutoUtils.auto then scales its views.
        View view = View.inflate(context, R.layout.fragment_unfinished_history_homework, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        LogUtils.e("加载更多");
        // Skip equals the number of rows already held, so with 40 rows loaded the next request
        // starts at skip 40.
        if (datas != null) {
            getData(datas.size(), false);
        } else {
            getData(0, false);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getData(0, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        listview = view.findViewById(R.id.unfinished_listview);
        no_data = view.findViewById(R.id.no_data);
        // Load-more starts enabled, and each successful response then sets it from the page
        // length.
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // The first load shows the blocking dialog because the list is still empty.
        getData(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that arrive before the first successful load are ignored, since there is no
                // list to index into.
                if (datas == null) return;
                if (datas.get(position).getType().equals("recitation")) {
                } else if (datas.get(position).getType().equals("repeat")) {

                }
            }
        });
    }
}
