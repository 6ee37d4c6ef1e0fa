/*
 * Shows the student's exam list, fetched from the exam list endpoint in pages of twenty with
 * pull-to-refresh and load-more, and opens a screen chosen from each tapped exam's live status.
 * getData either replaces or extends the shared datas list, which setDay labels by day, the
 * adapter displays and the click handler reads by position. If a load fails with server code
 * 20102, the fragment shows a dialog whose confirm button runs goto_class, which picks a class
 * screen from the user's groups, and then the host activity is finished. A local broadcast
 * receiver for the "ExamRefresh" action is registered once the view exists and unregistered on
 * detach.
 */
package com.zendabex.student.exam.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.exam.ExamResultOverviewActivity;
import com.zendabex.student.exam.ExamStatusActivity;
import com.zendabex.student.exam.ExamSummarizeActivity;
import com.zendabex.student.exam.adapter.UnFinishedExamAdapter;
import com.zendabex.student.exam.bean.ExamListBean;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.homepage.MyApplyActivity;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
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

public class UnfinishedExamFragment extends BaseFragment{


    /**
     * View references are looked up in onViewCreated, so they are null before that callback and
     * must not be touched from onCreateView.
     */
    SmartRefreshLayout smartRefreshLayout;
    ListView unfinished_listview;
    UnFinishedExamAdapter adapter;
    ViewGroup network_error,no_data;

    /**
     * Stays null until the first successful load; onFail, load-more and the empty-state check use
     * null to mean nothing has been loaded yet.
     */
    List<HomepageBean.ExamInfo> datas;

    /**
     * Page size sent as the size query parameter; a returned page shorter than this marks the last
     * page and turns off load-more.
     */
    int size = 20;

    /**
     * Holds only the most recently parsed response, not the accumulated list.
     */
    ExamListBean examListBean;

    /**
     * Day-level pattern, so two timestamps compare equal as strings exactly when they fall on the
     * same calendar day in the device's default time zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    GuideDialog guideDialog;
    /**
     * Chooses which no-class branch runs in onFail: wait for the guide dialog to be dismissed, or
     * show the no-class dialog at once.
     */
    boolean needShowGuide;
    FragmentRefreshReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, then passed to AutoUtils.auto so the library can scale its
        // dimensions to the screen.
        View view = View.inflate(context, R.layout.fragment_unfinished_exam,null);

        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onViewCreated; the receiver is registered on the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        unfinished_listview = view.findViewById(R.id.unfinished_listview);
        network_error = view.findViewById(R.id.network_error);
        no_data = view.findViewById(R.id.no_data);
        // The list divider height is scaled through AutoUtils rather than given as a fixed pixel
        // value.
        unfinished_listview.setDividerHeight(AutoUtils.getPercentHeightSize(20));

        // Load-more starts enabled and is then set again after each successful page, based on that
        // page's size.
        smartRefreshLayout.setEnableLoadMore(true);
        // The first page is requested before the listeners and the receiver are attached.
        getData(0,false);
        setListener();
        receiver = new FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("ExamRefresh"));
    }

    /**
     * skip is the offset into the server list: 0 reloads from the start and replaces datas,
     * anything else appends. needLoad is not read in this method. Example with 45 exams: skip 0
     * returns 20, skip 20 returns 20, skip 40 returns 5, and since 5 is less than 20, load-more is
     * switched off.
     */
    private void getData(int skip,boolean needLoad){
        String url = Constants.BaseUrl + "/v1/exam/list?size=" + size+"&skip="+skip;
        MyHttpUtils.requestGet(context,url,"", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                // Both indicators are finished whichever gesture started the request, so neither
                // one keeps spinning after a failure.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                LoadingDialog.dismissLoading();
                if (result!=null&&result.getResult()!=null) {
                    // Only this server code leads to the no-class dialogs; any other error code,
                    // or a result with no body, goes to the generic error path.
                    if ("20102".equals(result.getResult().getCode())){//未加入班级，加入引导
                        // The callback can arrive after the fragment has been removed, and the
                        // dialogs need a live host, so they are only built while the fragment is
                        // added.
                        if (isAdded()) {
                            if (needShowGuide){
                                // In this branch nothing is shown right away; the no-class dialog
                                // only appears once guideDialog is dismissed.
                                guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Records two guide keys through GuideUtils, one before
                                        // the no-class dialog is built and one after it is shown.
                                        GuideUtils.setGuide(context,"homework2.3.0");
                                        ToastUtils.show(context,"暂未加入班级哦");
                                        CustomAlertDialog dialog1 = new CustomAlertDialog(context);
                                        dialog1.setTitleText(context.getResources().getString(R.string.no_class));
                                        dialog1.setConfirmListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // goto_class only starts an asynchronous request,
                                                // and the host is finished immediately afterwards,
                                                // so the navigation in goto_class's callback is
                                                // still guarded by isAdded.
                                                goto_class();
                                                dialog.dismiss();
                                                context.finish();
                                            }
                                        });
                                        dialog1.setCancelListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Cancelling also finishes the host activity, so
                                                // both buttons of this dialog leave the screen.
                                                context.finish();
                                            }
                                        });
                                        dialog1.show();
                                        GuideUtils.setGuide(context,"homework");
                                    }
                                });
                            }else{
                                // Same dialog as in the guide branch, but shown at once and
                                // without recording guide keys.
                                CustomAlertDialog dialog1 = new CustomAlertDialog(context);
                                dialog1.setTitleText(context.getResources().getString(R.string.no_class));
                                dialog1.setConfirmListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goto_class();
                                        dialog.dismiss();
                                        context.finish();
                                    }
                                });
                                dialog1.setCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        context.finish();
                                    }
                                });
                                dialog1.show();
                            }
                        }
                    }else {
                        // When a list is already on screen it is kept, and only the error message
                        // is reported; the full-page error view appears only when nothing has
                        // loaded yet.
                        if (datas==null) {
                            showNetworkError();
                        }
                        MyHttpUtils.onError(context,result,context.getString(R.string.network_fail));
                    }
                }else {
                    if (datas==null) {
                        showNetworkError();
                    }
                    MyHttpUtils.onError(context,result,context.getString(R.string.network_fail));
                }
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("获取考试列表返回:" + s);
                // The response is parsed without an explicit success check; hideNetworkError runs
                // first, so a successful reply always clears an earlier error view.
                examListBean = GsonUtils.fromJson(s, ExamListBean.class);
                hideNetworkError();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // For the first page the adapter is rebuilt around the new list, because datas now
                // refers to a different list object than any earlier adapter held.
                if (skip==0){
                    datas = examListBean.getResult().getExamList();
                    if (datas!=null) {
                        setDay(datas);
                    }
                    adapter = new UnFinishedExamAdapter(context,datas,R.layout.item_unfinished_exam);
                    unfinished_listview.setAdapter(adapter);
                    // The empty view depends only on the first page; appended pages never change
                    // it.
                    if (datas==null||datas.size()==0) {
                        no_data.setVisibility(View.VISIBLE);
                    }else {
                        no_data.setVisibility(View.GONE);
                    }
                }else {
                    // Appending changes datas in place, so the existing adapter sees the new rows
                    // after notifyDataSetChanged. setDay then runs over the whole list again, so
                    // day labels stay consistent across page boundaries.
                    datas.addAll(examListBean.getResult().getExamList());
                    setDay(datas);
                    adapter.notifyDataSetChanged();
                }
                // A null page or one with fewer than size items is treated as the last page.
                if (examListBean.getResult().getExamList()==null||examListBean.getResult().getExamList().size()<size){
                    smartRefreshLayout.setEnableLoadMore(false);
                }else {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }
        });
    }

    /**
     * Looks up the user's groups and routes by the first group only: no groups, or a first group
     * whose status is not "pending", opens JoinClassActivity. A pending first group opens
     * MyApplyActivity with that group's details.
     */
    private void goto_class(){
        GroupApiImpl api = new GroupApiImpl();
        api.getUserGroups(context, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {

                if (isAdded()) {
                    ToastUtils.show(context, getString(R.string.get_myclass_error));
                }
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.e("获取班级信息返回:"+s);

                // A reply can arrive without failing at transport level and still be an error, so
                // isSuccess is checked before the body is parsed.
                if (MyHttpUtils.isSuccess(s)) {
                    GroupBean groupBean = GsonUtils.fromJson(s, GroupBean.class);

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
                    // The activity is started and the host finished only while the fragment is
                    // still added; otherwise the result is dropped without any message.
                    if (isAdded()) {
                        startActivity(intent);
                        context.finish();
                    }
                } else {
                    if (isAdded()) {
                        ToastUtils.show(context, getString(R.string.get_myclass_error));
                    }
                }
            }
        });
    }

    // Labels the first exam of each day with its date (or today / yesterday)
    private void setDay(List<HomepageBean.ExamInfo> list){
        // Holds the labels already handed out in this pass, so each label is set only on its first
        // entry in list order.
        List<String> daylist = new ArrayList<>();
        for (int i = 0;i < list.size();i++) {
            // getSorted is multiplied by 1000, which treats it as seconds since the epoch and
            // converts it to the milliseconds that Date expects.
            long timestamp = (long)(list.get(i).getSorted()*1000);
            try {
                String dateStr = simpleDateFormat.format(new Date(timestamp));
                if (dateStr.equals(simpleDateFormat.format(new Date()))){
                    dateStr = "今天";
                }else if (dateStr.equals(simpleDateFormat.format(new Date(System.currentTimeMillis()-86400000)))){
                    dateStr = "昨天";
                }

                // Example: if three entries fall on today, today and yesterday, the first gets
                // "今天", the second gets no setDay call, and the third gets "昨天". Entries that are
                // skipped keep whatever day value they already held.
                if (!daylist.contains(dateStr)) {
                    daylist.add(dateStr);
                    list.get(i).setDay(dateStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setListener(){

        unfinished_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The status is fetched fresh on every tap, and the callback reads datas by the
                // captured position once the reply arrives.
                MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/exam/status?eid=" + datas.get(position).getExamId(), "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtils.e("获取考试状态返回:" + s);
                        ExamStatusBean bean = GsonUtils.fromJson(s, ExamStatusBean.class);

                        // Four cases follow. Not ended and not finished opens the summary. Ended
                        // and finished opens the result overview. Ended but not finished depends
                        // on a cached file. The remaining case, not ended but finished, falls to
                        // the status screen.
                        if (!bean.getResult().isEnd() && !bean.getResult().isFinished()) {
                            Intent intent = new Intent(context, ExamSummarizeActivity.class);
                            intent.putExtra("examId", datas.get(position).getExamId());
                            intent.putExtra("courseName", datas.get(position).getCourseName());
                            intent.putExtra("courseNameEn", datas.get(position).getCourseNameEn());
                            intent.putExtra("remainTime", datas.get(position).getRemain_time());
                            intent.putExtra("endTime", datas.get(position).getEndTime());
                            // timestamp carries the status reply's end time, while endTime carries
                            // the list item's end time; both are passed.
                            intent.putExtra("timestamp", bean.getResult().getEndTime());
                            startActivity(intent);
                        } else if (bean.getResult().isEnd() && bean.getResult().isFinished()) {//已完成
                            Intent intent = new Intent(context, ExamResultOverviewActivity.class);
                            intent.putExtra("examId", datas.get(position).getExamId());
                            intent.putExtra("courseNameEn", datas.get(position).getCourseNameEn());
                            startActivity(intent);
                        } else if (bean.getResult().isEnd() && !bean.getResult().isFinished()) {//考试结束,未完成
                            // The cache file name is built by joining the userId value from sp
                            // with the exam id, plus ".json", inside the exam cache directory. If
                            // that file exists, the summary opens flagged as ended and opened from
                            // the list; if not, the status screen opens instead.
                            if (FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + datas.get(position).getExamId() + ".json")) {
                                Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                intent.putExtra("examId", datas.get(position).getExamId());
                                intent.putExtra("courseName", datas.get(position).getCourseName());
                                intent.putExtra("courseNameEn", datas.get(position).getCourseNameEn());
                                intent.putExtra("remainTime", datas.get(position).getRemain_time());
                                intent.putExtra("endTime", datas.get(position).getEndTime());
                                intent.putExtra("timestamp", bean.getResult().getEndTime());
                                intent.putExtra("isEnd", true);
                                intent.putExtra("isFromList", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, ExamStatusActivity.class);
                                intent.putExtra("subtitle", bean.getResult().getSubtitle());
                                intent.putExtra("endTime", datas.get(position).getEndTime());
                                intent.putExtra("isFinished", bean.getResult().isFinished());
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, ExamStatusActivity.class);
                            intent.putExtra("subtitle", bean.getResult().getSubtitle());
                            intent.putExtra("endTime", datas.get(position).getEndTime());
                            intent.putExtra("isFinished", bean.getResult().isFinished());
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down always reloads from offset 0, which replaces the list instead of
                // appending to it.
                getData(0,false);
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The next offset is the number of rows already held; if nothing has loaded yet,
                // load-more falls back to fetching the first page.
                if (datas!=null){
                    getData(datas.size(),false);
                }else {
                    getData(0,false);
                }
            }
        });

    }

    @Override
    public void refresh() {
        super.refresh();
        getData(0,true);
    }

    @Override
    protected void retry() {
        super.retry();
        getData(0,true);
    }
}
