/*
 * Shows the student's unfinished homework as a paged list, fetched twenty items at a time from the
 * homework list endpoint with isDone=0, with pull-to-refresh and load-more driven by
 * SmartRefreshLayout. Every load goes through getData: an offset of 0 rebuilds the list and
 * adapter, and any other offset appends to datas. A failure carrying result code 20102 shows the
 * no_class dialog, whose confirm button calls goto_class. goto_class reads the user's groups and
 * opens the join-class or pending-application screen. Returning from a request code 1 activity,
 * refresh and retry all reload from the first page.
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

public class UnFinishedHomeworkFragment extends HomeworkFragment implements OnRefreshListener, OnLoadMoreListener {


    private SmartRefreshLayout smartRefreshLayout;
    private ListView listview;
    UnfinishedHomeworkBean unfinishedHomeworkBean;
    private HomeworkAdapter adapter;
    private List<Homework> datas;
    /**
     * Page size, sent as the size query parameter and compared with each response's item count to
     * decide whether more pages can exist.
     */
    int size = 20;
    /**
     * Formats only to day precision, so two timestamps on the same calendar day yield equal
     * strings in setDay.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Empty-state view, made visible when the first page comes back with no items.
     */
    ViewGroup no_data;

    /**
     * The result code and data are ignored, so any return for request code 1 reloads from the
     * first page and shows the loading dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            getData(0, true);
        }
    }

    /**
     * skip is the number of items already held: 0 replaces the whole list, and a positive value
     * requests the next page to append.
     */
    private void getData(int skip, boolean showLoading) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", size);
            jsonObject.put("skip", skip);
            if (showLoading) {
                LoadingDialog.showLoading(context);
            }

            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v4/homeworks/list?size=" + size + "&skip=" + skip + "&isDone=0", "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult result) {
                    // Both spinners are stopped whichever gesture started the request, so neither
                    // indicator stays running after a failure.
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    LoadingDialog.dismissLoading();
                    if (result != null && result.getResult() != null) {

                        // Code 20102 takes its own branch. Any other code, or a failure with no
                        // parsed result, falls through to the generic network error handling.
                        if ("20102".equals(result.getResult().getCode())) {
                            // Dialogs are only built while the fragment is attached, because they
                            // depend on the host activity through context.
                            if (isAdded()) {
                                // If the inherited guide dialog is due, the no_class dialog and
                                // both GuideUtils.setGuide calls wait until that guide is
                                // dismissed. Otherwise the dialog is shown at once.
                                if (needShowGuide) {
                                    guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            GuideUtils.setGuide(context, "homework2.3.0");
                                            ToastUtils.show(context, "暂未加入班级哦");
                                            CustomAlertDialog alertDialog = new CustomAlertDialog(context);
                                            alertDialog.setTitleText(context.getResources().getString(R.string.no_class));
                                            alertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // goto_class runs asynchronously, so the host
                                                    // activity is finished here before the group lookup
                                                    // returns.
                                                    goto_class();
                                                    dialog.dismiss();
                                                    context.finish();
                                                }
                                            });
                                            alertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    context.finish();
                                                }
                                            });
                                            alertDialog.show();
                                            GuideUtils.setGuide(context, "homework");
                                        }
                                    });
                                } else {
                                    CustomAlertDialog alertDialog = new CustomAlertDialog(context);
                                    alertDialog.setTitleText(context.getResources().getString(R.string.no_class));
                                    alertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goto_class();
                                            dialog.dismiss();
                                            context.finish();
                                        }
                                    });
                                    alertDialog.setCancelListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            context.finish();
                                        }
                                    });
                                    alertDialog.show();
                                }

                            }
                        } else {
                            // The full-screen network error is shown only when nothing has loaded
                            // yet. Once a page is held, a failed refresh or load-more keeps the
                            // list and only reports the error.
                            if (datas == null) {
                                showNetworkError();
                            }
                            MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                        }
                    } else {
                        if (datas == null) {
                            showNetworkError();
                        }
                        MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                    }
                }

                @Override
                public void onSuccess(String data) {
                    LogUtils.e("获取未完成作业返回:" + data);
                    hideNetworkError();
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    // The same parsed bean feeds both the replace and append branches and the
                    // page-count check below.
                    unfinishedHomeworkBean = GsonUtils.fromJson(data, UnfinishedHomeworkBean.class);
                    // The first page gets day labels from setDay, a fresh adapter bound to the new
                    // list and an updated empty-state view.
                    if (skip == 0) {
                        datas = unfinishedHomeworkBean.getResult();
                        setDay(datas);
                        adapter = new HomeworkAdapter(context, datas, R.layout.item_homework_unfinished);
                        listview.setAdapter(adapter);
                        if (datas == null || datas.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                    } else {
                        // Positive offsets come from onLoadMore, which passes datas.size() only
                        // when datas is non-null, so the list and adapter from the first page are
                        // reused here.
                        datas.addAll(unfinishedHomeworkBean.getResult());
                        adapter.notifyDataSetChanged();
                    }
                    int num = unfinishedHomeworkBean.getResult().size();

                    // A short page means the server has no more items. For example, 20 items keep
                    // load-more enabled, but 7 items disable it until the next first-page load
                    // turns it back on.
                    if (num < size) {
                        smartRefreshLayout.setEnableLoadMore(false);

                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                    // The loading dialog is dismissed even when this was a silent refresh.
                    LoadingDialog.dismissLoading();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's groups and opens the screen that fits the first group's status, then
     * finishes the host activity. Errors are shown as a toast only while the fragment is still
     * attached.
     */
    private void goto_class() {
        new GroupApiImpl().getUserGroups(context, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                if (isAdded()) {
                    ToastUtils.show(context, getString(R.string.get_myclass_error));
                }
            }

            @Override
            public void onSuccess(String data) {
                LogUtils.e("获取班级信息返回:" + data);
                // The response is checked before parsing, so a body that MyHttpUtils.isSuccess
                // rejects gets the same toast as a request failure.
                if (MyHttpUtils.isSuccess(data)) {
                    Intent intent;
                    GroupBean groupBean = GsonUtils.fromJson(data, GroupBean.class);
                    // With no groups at all, the student is sent to join a class.
                    if (groupBean.getResult().size() == 0) {
                        //加入班级
                        intent = new Intent(context, JoinClassActivity.class);
                    } else {
                        // Only the first group is examined. Any later groups in the result do not
                        // affect which screen opens.
                        GroupBean.GroupInfo groupInfo = groupBean.getResult().get(0);
                        String status = groupInfo.getStatus();
                        // A pending application opens the application screen, with the group's
                        // organisation, name, invite code, creation time and id passed as extras.
                        if ("pending".equals(status)) {
                            //等待审核状态
                            intent = new Intent(context, MyApplyActivity.class);
                            intent.putExtra("orgName", groupInfo.getOrgName());
                            intent.putExtra("groupName", groupInfo.getGroupName());
                            intent.putExtra("class_code", groupInfo.getInviteCode());
                            intent.putExtra("apply_time", groupInfo.getCreatedAt());
                            intent.putExtra("groupId", groupInfo.getGroupId());
                        } else {
                            //加入班级
                            intent = new Intent(context, JoinClassActivity.class);
                        }
                    }
                    context.startActivity(intent);
                    context.finish();

                } else {
                    if (isAdded()) {
                        ToastUtils.show(context, getString(R.string.get_myclass_error));
                    }
                }

            }
        });
    }

    /**
     * Walks the list in order and labels only the first item of each distinct day, so the adapter
     * can show one day header per group. For example, items sorted today at 09:00, today at 08:00
     * and yesterday get the labels today, none and yesterday. A day that reappears after a
     * different day is not labelled again.
     */
    private void setDay(List<Homework> datas) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // getSorted is multiplied by 1000 before building a Date, so it is treated as seconds
            // and converted to milliseconds.
            double startTime = datas.get(i).getSorted() * 1000;
            long time = (long) startTime;
            try {
                String d = simpleDateFormat.format(new Date(time));
                if (d.equals(simpleDateFormat.format(new Date()))) {
                    d = "今天";
                } else if (d.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)))) {
                    d = "昨天";
                }
                if (!days.contains(d)) {
                    days.add(d);
                    datas.get(i).setDay(d);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so the layout is not attached here. AutoUtils.auto then scales
        // the view tree's dimensions.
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
        // The divider height is a percentage-based size from AutoUtils, so the spacing scales with
        // screen height.
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(35));
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // The first load shows the loading dialog, because the list is still empty and the refresh
        // header is not visible.
        getData(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any data has loaded are ignored, since the adapter has nothing to
                // index.
                if (datas == null) {
                    return;
                }
                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                // The detail screen gets the item's task block id, creation time, subtitle and
                // remaining time, all read from datas at the tapped position.
                intent.putExtra("taskBlockId", datas.get(position).getAction().getTaskBlockId());
                intent.putExtra("createAt", datas.get(position).getCreatedAt());
                intent.putExtra("subtitle", datas.get(position).getSubtitle());
                intent.putExtra("remain_time", datas.get(position).getRemain_time());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The pull-to-refresh header already shows progress, so the loading dialog is suppressed.
        getData(0, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        LogUtils.e("加载更多");

        // The offset equals the items already held. For example, after two full pages datas.size()
        // is 40, so the next request uses skip=40.
        if (datas != null) {
            getData(datas.size(), false);
        } else {
            getData(0, false);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads from the first page without the loading dialog after the superclass's own
        // refresh handling.
        getData(0, false);
    }

    @Override
    protected void retry() {
        super.retry();
        // Retry follows a shown network error, so the first page is fetched again with the loading
        // dialog visible.
        getData(0, true);
    }
}
