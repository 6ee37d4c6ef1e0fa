/*
 * Shows the user's past homework in a pull-to-refresh list, fetched in pages of `size` items from
 * the homework list endpoint using a skip offset. A skip of 0 replaces `datas` and builds a new
 * adapter, while any other skip appends to the current list and notifies the existing adapter.
 * After every page, `setDay` labels only the first item of each calendar date, and load-more stays
 * enabled only while pages come back full. Failure code "20102" leads to a no-class dialog whose
 * confirm button runs `goto_class`, and other failures show the error view only if nothing has
 * loaded yet. Tapping a row opens `HomeworkDetailActivity` with history flags and that item's
 * fields.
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
import com.zendabex.student.homepage.adapter.HomeworkAdapter2;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.homepage.bean.UnfinishedHomeworkBean;
import com.zendabex.student.homework.HomeworkDetailActivity;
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

public class HistoryHomeworkFragment extends HomeworkFragment implements OnRefreshListener, OnLoadMoreListener {
    private SmartRefreshLayout smartRefreshLayout;
    private ListView listview;
    private HomeworkAdapter2 adapter;
    private List<Homework> datas;
    UnfinishedHomeworkBean unfinishedHomeworkBean;
    ViewGroup no_data;
    /**
     * Page size sent as the size query parameter; it is also compared with each page's count to
     * decide whether load-more stays enabled.
     */
    int size=20;
    /**
     * Day-level pattern, so `setDay` treats two timestamps on the same local date as the same
     * string.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_unfinished_homework, null);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        listview = (ListView) view.findViewById(R.id.unfinished_listview);
        no_data = (ViewGroup) view.findViewById(R.id.no_data);
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(35));
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);

        // The first load starts at offset 0 with the loading dialog, so it takes the
        // replace-and-rebuild branch in `onSuccess`.
        getData(0,true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `datas` stays null until the first successful page, so taps before then are
                // ignored. The position indexes `datas` directly because the adapter is built on
                // that same list.
                if (datas == null) {
                    return;
                }
                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                intent.putExtra("taskBlockId", datas.get(position).getAction().getTaskBlockId());
                intent.putExtra("createAt", datas.get(position).getCreatedAt());
                intent.putExtra("subtitle", datas.get(position).getSubtitle());
                intent.putExtra("isHistory", true);
                intent.putExtra("remain_time", datas.get(position).getRemain_time());
                startActivity(intent);
            }
        });
    }

    /**
     * `sort` is the number of items to skip, passed in the query string, and 0 means reload from
     * the start. `shouldShowDialog` only controls whether the loading dialog appears; both
     * callbacks dismiss it either way.
     */
    private void getData(int sort,boolean shouldShowDialog){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("size",size);
            jsonObject.put("skip",sort);
            if (shouldShowDialog)
                LoadingDialog.showLoading(context);
            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v4/homeworks/list" + "?size=" + size + "&skip=" + sort + "&isAr=1", "", new OnRequestListener<String>() {
                @Override
                public void onSuccess(String string) {
                    LogUtils.e("获取历史作业返回:"+string);
                    hideNetworkError();
                    // Both finish calls run whichever gesture started the request, so the spinner
                    // of a pull-to-refresh or a load-more stops.
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    unfinishedHomeworkBean = GsonUtils.fromJson(string, UnfinishedHomeworkBean.class);
                    // With size 20, the first call (skip 0) replaces the list. Load-more then
                    // calls with skip 20 and lands in the else branch, appending page two to the
                    // same list the adapter already holds.
                    if (sort==0){
                        datas = unfinishedHomeworkBean.getResult();
                        // `setDay` runs over the whole list rather than just the new page, so an
                        // appended item whose date already appeared earlier gets no new label.
                        setDay(datas);
                        adapter = new HomeworkAdapter2(context, datas, R.layout.item_homework_history);
                        listview.setAdapter(adapter);
                        if (datas!=null && datas.size()!=0){
                            no_data.setVisibility(View.GONE);
                        }else{
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }else{
                        datas.addAll(unfinishedHomeworkBean.getResult());
                        setDay(datas);
                        adapter.notifyDataSetChanged();
                    }
                    //无更多时关闭掉下拉加载
                    if (unfinishedHomeworkBean.getResult().size()<size){
                        // A page of 12 items with size 20 disables load-more. A page of exactly 20
                        // keeps it on, so the next request may return an empty page, which then
                        // disables it.
                        smartRefreshLayout.setEnableLoadMore(false);
                    }else{
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    LoadingDialog.dismissLoading();

                    // Both guards are needed because a null `errorResult` or result object skips
                    // the code check and goes to the generic error path.
                    if (errorResult!=null && errorResult.getResult()!=null){
                        // Code "20102" leads to the no-class dialog instead of the network error
                        // view.
                        if ("20102".equals(errorResult.getResult().getCode())){

                            // Showing dialogs and reading resources needs the fragment to still be
                            // attached when the callback arrives.
                            if (isAdded()){
                                // `needShowGuide` and `guideDialog` come from the parent class.
                                // While the guide is pending, the no-class dialog waits until the
                                // guide is dismissed, and the guide keys are recorded at that
                                // point.
                                if (needShowGuide){
                                    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            GuideUtils.setGuide(context,"homework2.3.0");
                                            ToastUtils.show(context,"暂未加入班级哦");
                                            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                                            customAlertDialog.setTitleText(context.getResources().getString(R.string.no_class));
                                            customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The confirm button starts `goto_class` and then
                                                    // finishes the host activity at once, without
                                                    // waiting for the group lookup. The cancel button
                                                    // only finishes the activity.
                                                    goto_class();
                                                    dialog.dismiss();
                                                    context.finish();
                                                }
                                            });
                                            customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    context.finish();
                                                }
                                            });
                                            customAlertDialog.show();
                                            GuideUtils.setGuide(context,"homework");
                                        }
                                    });
                                }else{
                                    // Same dialog as in the guide branch, shown immediately
                                    // because there is no guide to wait for.
                                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                                    customAlertDialog.setTitleText(context.getResources().getString(R.string.no_class));
                                    customAlertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goto_class();
                                            dialog.dismiss();
                                            context.finish();
                                        }
                                    });
                                    customAlertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            context.finish();
                                        }
                                    });
                                    customAlertDialog.show();

                                }

                            }

                        }else{
                            // The error view appears only when no page has ever loaded, so a
                            // failed refresh or load-more keeps the existing list on screen.
                            // `MyHttpUtils.onError` still runs in both cases.
                            if (datas==null){
                                showNetworkError();
                            }
                            MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                        }
                    }else{
                        if (datas==null){
                            showNetworkError();
                        }
                        MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's groups and opens `JoinClassActivity` when there are none. Only the first
     * group is examined: if its status is "pending", `MyApplyActivity` opens with that group's
     * details, otherwise `JoinClassActivity` opens. The host activity is then finished.
     */
    private void goto_class(){
        new GroupApiImpl().getUserGroups(context, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                // `isAdded` guards `getString`, which needs the fragment to be attached.
                if (isAdded()){
                    ToastUtils.show(context,getString(R.string.get_myclass_error));
                }
            }

            @Override
            public void onSuccess(String string) {
                LogUtils.e("获取班级信息返回:"+string);
                // The body is checked with `isSuccess` before parsing, so an unsuccessful reply
                // shows the class-error toast instead of navigating.
                if (MyHttpUtils.isSuccess(string)) {
                    GroupBean groupBean = GsonUtils.fromJson(string, GroupBean.class);
                    Intent intent;
                    if (groupBean.getResult().size() == 0) {
                        intent = new Intent(context, JoinClassActivity.class);
                    } else {
                        GroupBean.GroupInfo groupInfo = groupBean.getResult().get(0);
                        if ("pending".equals(groupInfo.getStatus())) {
                            intent = new Intent(context, MyApplyActivity.class);
                            intent.putExtra("orgName", groupInfo.getOrgName());
                            intent.putExtra("groupName", groupInfo.getGroupName());
                            intent.putExtra("class_code", groupInfo.getInviteCode());
                            intent.putExtra("apply_time", groupInfo.getCreatedAt());
                            intent.putExtra("groupId", groupInfo.getGroupId());
                        } else {
                            intent = new Intent(context, JoinClassActivity.class);
                        }
                    }
                    context.startActivity(intent);
                    context.finish();
                } else {
                    if (isAdded()){
                        ToastUtils.show(context,getString(R.string.get_myclass_error));
                    }
                }
            }
        });
    }

    /**
     * 用于计算当前任务块是否当前任务第一次出现
     */
    private void setDay(List<Homework> datas) {
        // Walks the list in order and remembers each date label seen. An item gets a `day` only
        // when its label first appears; later items with the same label are left untouched, not
        // cleared.
        List<String> listDate = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {
            //每个任务块的软件下发的时间戳
            double date = datas.get(i).getSorted();
            // `getSorted` is treated as seconds and multiplied by 1000 to give milliseconds for
            // `Date`; for example, 1.5 becomes 1500 ms.
            long sound = (long) (date * 1000);
            try {
                String str = simpleDateFormat.format(new Date(sound));

                // The labels for today and yesterday are replaced by words. Yesterday is found by
                // formatting the current time minus 86,400,000 ms with the same pattern.
                if (str.equals(simpleDateFormat.format(new Date()))){
                    str = "今天";
                }else if(str.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))){
                    str="昨天";
                }

                // The duplicate check runs on the final label, so "今天" is matched the same way as
                // a formatted date.
                if (!listDate.contains(str)) {
                    //日期集合里没有重复的日期，将该日期添加进去
                    listDate.add(str);

                    //设置相应的Datas中的day属性
                    datas.get(i).setDay(str);
                }
            } catch (Exception ex) {
                // A failure on one item skips only that item, and the loop continues with the
                // rest.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        LogUtils.e("加载更多");
        // The offset equals the number of items already held; for example, 40 loaded rows request
        // skip=40. If nothing has loaded yet, the request starts again from 0.
        if (datas!=null){
            getData(datas.size(),false);
        }else{
            getData(0,false);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // A pull-to-refresh reloads from offset 0 without the dialog, replacing the whole list and
        // adapter.
        getData(0,false);
    }

    @Override
    protected void retry() {
        super.retry();
        // A retry from the error view reloads from the start and shows the loading dialog.
        getData(0,true);
    }

    @Override
    public void refresh() {
        super.refresh();
        getData(0,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers a reload, and the result code is not checked.
        if (requestCode==1){
            getData(0,true);
        }
    }
}
