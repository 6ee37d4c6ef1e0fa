/*
 * Shows the student's finished exams as a paged list of ten per request, with pull-to-refresh and
 * load-more. getData fetches a page by skip offset: offset 0 replaces the list and adapter, and
 * any other offset appends and notifies the adapter. Tapping a row asks the server for that exam's
 * status and opens one of three screens based on the end and finished flags and on a cached answer
 * file. A base-class receiver listens for the local "ExamRefresh" broadcast while attached, and
 * the shared handler runs the delayed auto-close of the first row.
 */
package com.zendabex.student.exam.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.exam.ExamResultOverviewActivity;
import com.zendabex.student.exam.ExamStatusActivity;
import com.zendabex.student.exam.ExamSummarizeActivity;
import com.zendabex.student.exam.adapter.FinishedExamAdapter;
import com.zendabex.student.exam.bean.ExamListBean;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinishedExamFragment extends BaseFragment  {
    private SmartRefreshLayout smartRefreshLayout;
    private ListView listview;
    /**
     * Rows backing the adapter, null until the first successful load. Its size is the skip offset
     * for load-more.
     */
    private List<HomepageBean.ExamInfo> datas;
    private ExamListBean examListBean;
    private FinishedExamAdapter adapter;
    ViewGroup no_data;
    boolean isRefresh;
    BaseFragment.FragmentRefreshReceiver receiver;
    /**
     * Runs the delayed task that clicks the first row's close view; its queue is cleared in
     * onDestroyView and before each new post.
     */
    private Handler handler = new Handler();
    /**
     * Page size sent to the server. A page shorter than this turns load-more off.
     */
    int size = 10;

    /**
     * Set from outside before a reload. The next first-page load consumes it: it resets the flag
     * and auto-clicks the close view of the first row.
     */
    public boolean onFinishHomework = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, then AutoUtils adapts the layout's sizes to the screen.
        View view = View.inflate(context, R.layout.fragment_finished_exam, null);
        AutoUtils.auto(view);
        return view;
    }


    @Override
    public void onDetach() {
        // Pairs with the registration in onViewCreated, so the receiver stops getting broadcasts
        // once the fragment leaves its activity.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending close-button retry, so it cannot reach for listview children after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        listview = view.findViewById(R.id.listview);
        no_data = view.findViewById(R.id.no_data);
        // First load asks for offset 0 with the loading indicator shown (show is true).
        getData(0, true);
        setListener();
        smartRefreshLayout.setEnableLoadMore(true);
        //中间 间距
        listview.setDividerHeight(AutoUtils.getPercentHeightSize(20));

        // Registered only after the views are bound, so a broadcast arriving later finds the list
        // ready.
        receiver = new FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("ExamRefresh"));

    }

    @Override
    public void refresh() {
        super.refresh();
        getData(0, true);
    }

    @Override
    protected void retry() {
        super.retry();
        getData(0, true);
    }

    private void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap makes a fresh status request for the tapped row's exam id. The row is
                // read again by position inside the callback.
                MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/exam/status?eid=" + datas.get(position).getExamId(), "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult errorResult) {
                        MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("获取考试状态返回:" + result);
                        ExamStatusBean examStatusBean = GsonUtils.fromJson(result, ExamStatusBean.class);
                        // Ended and finished exams go to the result overview.
                        if (examStatusBean.getResult().isEnd() && examStatusBean.getResult().isFinished()) {
                            Intent intent = new Intent(context, ExamResultOverviewActivity.class);
                            intent.putExtra("examId", datas.get(position).getExamId());
                            intent.putExtra("courseNameEn", datas.get(position).getCourseNameEn());
                            startActivity(intent);
                        } else if (examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished() && FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + datas.get(position).getExamId() + ".json")) {
                            Intent intent = new Intent(context, ExamSummarizeActivity.class);
                            intent.putExtra("examId", datas.get(position).getExamId());
                            intent.putExtra("courseName", datas.get(position).getCourseName());
                            intent.putExtra("courseNameEn", datas.get(position).getCourseNameEn());
                            intent.putExtra("remainTime", datas.get(position).getRemain_time());
                            intent.putExtra("endTime", datas.get(position).getEndTime());
                            intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                            intent.putExtra("isEnd", true);
                            intent.putExtra("isFromList", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ExamStatusActivity.class);
                            intent.putExtra("subtitle", examStatusBean.getResult().getSubtitle());
                            intent.putExtra("endTime", datas.get(position).getEndTime());
                            intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isRefresh = true;
                // Pull-to-refresh reloads offset 0 without the loading dialog. The spinner is
                // stopped by finishRefresh in the callback.
                getData(0, false);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more uses the rows already held as the offset. After two full pages, for
                // example, skip is 20.
                if (datas != null) {
                    getData(datas.size(), false);
                } else {
                    getData(0, false);
                }
            }
        });
    }

    /**
     * Fetches one page of finished exams (finished=1). skip chooses between replace (0) and append
     * (greater than 0). show only controls the loading indicator passed to the request helper.
     */
    private void getData(int skip, boolean show) {
        MyHttpUtils.requestGet(context, show,
                Constants.BaseUrl + "/v1/exam/list?size=" + size + "&skip=" + skip + "&finished=1", "", new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("获取已完成考试返回:" + result);
                        // Both the refresh and load-more animations are stopped whichever one
                        // started the request, and any loading dialog is dismissed.
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();
                        LoadingDialog.dismissLoading();
                        LogUtils.e("获取已完成作业返回:" + result);
                        examListBean = GsonUtils.fromJson(result, ExamListBean.class);
                        if (skip == 0) {
                            // The page list may be null here. setMonth is skipped in that case,
                            // and the empty view is shown below.
                            datas = examListBean.getResult().getExamList();
                            if (datas != null) {
                                setMonth(datas);
                            }
                            // A new adapter is built on each first-page load, which also resets
                            // the list's scroll position.
                            adapter = new FinishedExamAdapter(context, datas, R.layout.item_finished_exam);
                            listview.setAdapter(adapter);
                            if (onFinishHomework) {
                                onFinishHomework = false;
                                // Wait until the first row is laid out, then trigger its close button
                                handler.removeCallbacksAndMessages(null);
                                // The first attempt comes after 800 ms. It retries every 400 ms
                                // until row 0 and its close view exist, and gives up only if the
                                // list has no items.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listview.getCount() == 0) {
                                            return;
                                        }
                                        View view = listview.getChildAt(0);
                                        LogUtils.e("childAt:" + view);
                                        if (view != null) {
                                            LogUtils.e("close:" + view.findViewById(R.id.close));
                                            if (view.findViewById(R.id.close) != null) {
                                                view.findViewById(R.id.close).callOnClick();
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
                        } else {
                            // Appends the new page, then re-labels the whole list. Groups already
                            // labelled keep their first item, so only months that first appear on
                            // the new page get a new label.
                            datas.addAll(examListBean.getResult().getExamList());
                            setMonth(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // A short or null page means the server has no more data. For example, 7
                        // items against a size of 10 turns load-more off. A full 10 keeps it on,
                        // and the next request may then return nothing.
                        if (examListBean.getResult().getExamList() == null || examListBean.getResult().getExamList().size() < size) {
                            smartRefreshLayout.setEnableLoadMore(false);
                        } else {
                            smartRefreshLayout.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ErrorResult errorResult) {
                        // On failure the loaded rows stay as they were. Only the animations and
                        // the dialog are stopped before the error is reported.
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadMore();
                        LoadingDialog.dismissLoading();
                        MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                    }
                });
    }

    /**
     * Gives the first item of each year/month group its "yyyy/MM" label through setDay, and leaves
     * the other items in that month untouched. This works as a group header only because the list
     * is ordered by the sorted value.
     */
    private void setMonth(List<HomepageBean.ExamInfo> datas) {
        List<String> months = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // sorted holds seconds, possibly fractional. Multiplying by 1000 and casting truncates
            // to milliseconds, so 1.5 becomes 1500 ms.
            long time = (long) (datas.get(i).getSorted() * 1000.0);
            try {
                String day = simpleDateFormat.format(new Date(time));
                if (!months.contains(day)) {
                    months.add(day);
                    datas.get(i).setDay(day);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Year/month label used by setMonth, in the device's default locale and time zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");

}
