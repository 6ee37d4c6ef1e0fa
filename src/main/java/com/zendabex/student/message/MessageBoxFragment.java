/*
 * Shows the user's messages as a paged list, with pull-to-refresh, load-more, per-row delete, and
 * opening a message by its type. onViewCreated finds the views, registers a local receiver and
 * requests the first page. getData fetches pages of 10: page 0 replaces the list and builds a new
 * adapter, and later pages append to it. A row click goes to onListItemClick, which routes on
 * outType to a screen or a server check, then posts a read mark. The fields context, datas,
 * adapter and currentPage are shared by all these paths, and context must be set in onAttach
 * before the first load runs.
 */
package com.zendabex.student.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.exam.ExamResultOverviewActivity;
import com.zendabex.student.exam.ExamStatusActivity;
import com.zendabex.student.exam.ExamSummarizeActivity;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.family_account.FamilyAccountAddActivity;
import com.zendabex.student.family_account.bean.FamilyAccountAddBean;
import com.zendabex.student.flawsweeper.FlawSweeperReportActivity;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.homepage.WeeklyActivity;
import com.zendabex.student.homepage.bean.HomeworkCountBean;
import com.zendabex.student.homepage.bean.MessageBeanResult;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.jsbridge.JsBridgeWebViewActivity;
import com.zendabex.student.medal.MedalBookActivity;
import com.zendabex.student.message.adapter.MessageBoxAdapter;
import com.zendabex.student.message.bean.Action;
import com.zendabex.student.message.bean.MessageBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MessageUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VersionCheckUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBoxFragment extends MessageFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the receiver runs its reload through it.
     */
    Handler handler = new Handler();
    /**
     * Zero-based page last requested; onLoadMore raises it before asking, and a failed load-more
     * lowers it again.
     */
    int currentPage = 0;
    MessageBean messageBean;
    MessageBoxAdapter adapter;
    /**
     * Passed as the second argument of requestGet for list loads; it becomes false after the first
     * successful load and true again in reFresh.
     */
    boolean isFirst = true;
    /**
     * Unread total from the last successful list response, or 0 when that value can't be parsed as
     * an integer.
     */
    long unreadCount = 0;
    boolean isRefresh;
    /**
     * On page 0 this is the response's own list reference, which is also handed to the adapter;
     * later pages addAll into it before notifyDataSetChanged.
     */
    List<MessageBeanResult> datas;
    /**
     * True between onResume and onPause; the end-of-list toasts are shown only while it is true.
     */
    boolean isIntop;
    SmartRefreshLayout smartRefreshLayout;
    ListView listview;
    ViewGroup no_data;
    /**
     * Activity captured in onAttach; every request, toast and intent here uses it.
     */
    Activity context;

    private View view;


    /**
     * Requests one page of 10 messages and updates the list, the empty view and the load-more
     * switch from the reply. Its callbacks reach back into datas and currentPage, so a later call
     * can change what an earlier reply sees.
     */
    private void getData(final int page) {


        MyHttpUtils.requestGet(context, isFirst, Constants.BaseUrl + "/v3/messages?size=" + 10 + "&page=" + page, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                // The full-screen network error appears only when nothing is listed yet; a failed
                // page over existing rows keeps the rows visible.
                if (datas == null || datas.size() == 0) {
                    showNetworkError();
                }
                // Undoes the increment from onLoadMore. For example, currentPage 2 becomes 3 and
                // page 3 fails, so it returns to 2 and the next load-more asks for page 3 again.
                // The check currentPage == page skips the rollback if a refresh already reset the
                // counter.
                if (page > 0 && currentPage == page) {
                    currentPage = page - 1;
                }
                // Both are stopped because this one callback serves refresh and load-more alike.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String response) {
                isFirst = false;
                LogUtils.e("获取信息返回:" + response);
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                hideNetworkError();

                // A reply that can't be parsed, or that has no result, shows the empty view and
                // returns with the current rows left in place.
                messageBean = GsonUtils.fromJson(response, MessageBean.class);
                if (messageBean == null || messageBean.getResult() == null) {
                    no_data.setVisibility(View.VISIBLE);
                    return;
                }

                // A missing or non-numeric unread value is caught here and counted as 0, not
                // passed on as an error.
                try {
                    unreadCount = Integer.valueOf(messageBean.getResult().getUnread());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    unreadCount = 0;
                }
                // Page 0 discards the old list and adapter, so a refresh, delete or broadcast
                // reload drops stale rows and resets the row positions used by the click handlers.
                if (page == 0) {
                    datas = messageBean.getResult().getMessageList();
                    adapter = new MessageBoxAdapter(context, datas, R.layout.item_messagebox);
                    adapter.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view's tag is read as the row position in datas.
                            int position = (int) v.getTag();
                            onListItemClick(position);
                        }
                    });
                    adapter.setOnItemDeleteClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes on the server by the messageId at the tagged position; the
                            // row is not removed locally.
                            MyHttpUtils.requestDelete(context, Constants.BaseUrl + "/v1/messages/" + datas.get((Integer) v.getTag()).getMessageId(), "", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult result) {
                                    ToastUtils.show(context, "删除失败!");
                                }

                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.e("删除消息返回:" + response);
                                    if (MyHttpUtils.isSuccess(response)) {
                                        // On success the whole list reloads from page 0, so the
                                        // counter is reset first; otherwise the next load-more
                                        // would skip pages.
                                        currentPage = 0;
                                        getData(0);
                                    } else {
                                        ToastUtils.show(context, "删除失败!");
                                    }
                                }
                            });
                        }
                    });
                    listview.setAdapter(adapter);

                    // The empty view follows the first page only; appended pages never change it.
                    if (datas != null && datas.size() != 0) {
                        no_data.setVisibility(View.GONE);
                    } else {
                        no_data.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Later pages append to the list built by page 0 and refresh the existing
                    // adapter.
                    datas.addAll(messageBean.getResult().getMessageList());
                    adapter.notifyDataSetChanged();
                }

                // An empty page ends paging. For example, an empty reply for page 3 while the
                // fragment is resumed shows "已加载全部数据" and disables load-more until a later reply
                // has messages.
                if (messageBean.getResult() == null || messageBean.getResult().getMessageList().size() == 0) {
                    if (isIntop && page > 0)
                        ToastUtils.show(getActivity(), "已加载全部数据");
                    if (isIntop && page == 0)
                        ToastUtils.show(getActivity(), "暂无数据");
                    smartRefreshLayout.setEnableLoadMore(false);
                } else {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }
        });
    }

    /**
     * 消息点击
     */
    private void onListItemClick(int position) {
        // The version check comes first: if the message's action needs a newer app version, only
        // the update dialog is shown, and the message is not marked read.
        final MessageBeanResult data = datas.get(position);
        if (data.getAction() != null && VersionCheckUtils.currentVersionIsOld(context, data.getAction().getVersion())) {
            showUpdateDialog();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Most branches log a "message_click" event whose type is notice, activity, task or exam,
        // and then navigate.
        switch (data.getOutType()) {
            case "group":
                map.put("type", "notice");
                CollectorUtils.OnEvent(context, "message_click", map);
                MessageUtils.goto_Class(context, data.getAction().getGid(), data.getAction().getGroupName());
                break;
            case "comment":
                map.put("type", "notice");
                CollectorUtils.OnEvent(context, "message_click", map);
                MessageUtils.goto_comment(context, data);
                break;
            case "relate":
                map.put("type", "notice");
                CollectorUtils.OnEvent(context, "message_click", map);
                // Asks the server whether a family account may be added. The add screen opens only
                // when canJump is true; otherwise the server's toast text is shown.
                MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/users/link/add", "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.e("查询是否能添加返回:" + response);
                        FamilyAccountAddBean bean = GsonUtils.fromJson(response, FamilyAccountAddBean.class);
                        if (bean.getResult().isCanJump()) {
                            Intent intent = new Intent(context, FamilyAccountAddActivity.class);
                            intent.putExtra("isFromMessage", true);
                            startActivity(intent);
                        } else {
                            ToastUtils.show(context, bean.getResult().getToast());
                        }
                    }
                });
                break;
            case "prize":
                Intent intent = new Intent(context, MedalBookActivity.class);
                intent.putExtra("fromMessage", true);
                startActivity(intent);
                break;
            // A plain notice opens nothing; falling through to the end still marks it read.
            case "notice":
                break;
            case "weekly":
                Intent weekly = new Intent(context, WeeklyActivity.class);
                weekly.putExtra("reportTime", data.getAction().getReportTime());
                weekly.putExtra("clickSource", "message_box_card");
                startActivity(weekly);
                break;
            case "activity":
                map.put("type", "activity");
                CollectorUtils.OnEvent(context, "message_click", map);
                // 跳转到web页面
                Intent activity = new Intent(context, WebActivity.class);
                activity.putExtra("url", data.getAction().getUrl());
                activity.putExtra("needShare", false);
                activity.putExtra("share_title", data.getTitle());
                activity.putExtra("bannerTitle", data.getTitle());
                activity.putExtra("share_subtitle", data.getTitle());

                // The token stored under "token" in sp is forwarded to the web page, or an empty
                // string if none is stored.
                activity.putExtra("token", sp.getString("token", ""));
                startActivity(activity);
                break;
            case "speakingContest":
                map.put("type", "activity");
                CollectorUtils.OnEvent(context, "message_click", map);
                Action speakingAction = data.getAction();
                // These two early returns skip both navigation and the read mark below, because
                // they leave the method instead of the switch.
                if (speakingAction == null) {
                    return;
                }
                String url = speakingAction.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent speakingIntent = new Intent(context, JsBridgeWebViewActivity.class);
                speakingIntent.putExtra("wvjb_topage", url);
                startActivity(speakingIntent);
                break;
            case "errorBook":
                // The report is treated as expired when sp's errorReport is 0, when endTime is
                // empty, or when the current time is after endTime.
                if (sp.getInt("errorReport", 0) == 0) {
                    ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                    break;
                }

                String endTime = data.getAction().getEndTime();
                if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                    break;
                }
                // endTime is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone; if
                // parsing fails, the stack trace is printed and the report opens anyway.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(endTime);
                    Date date1 = new Date(System.currentTimeMillis());
                    if (date1.after(date)) {
                        ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent errorbookIntent = new Intent(context, FlawSweeperReportActivity.class);
                errorbookIntent.putExtra("clickSource", "message_box_card");
                startActivity(errorbookIntent);
                break;
            case "task":
                map.put("type", "task");
                CollectorUtils.OnEvent(context, "message_click", map);
                String httpUrl;
                // With no task block id, the count is looked up by taskId on the v1 path;
                // otherwise it is looked up by tbid on the v2 path.
                if (TextUtils.isEmpty(data.getAction().getTaskBlockId())) {
                    httpUrl = Constants.BaseUrl + "/v1/homeworks/count/" + data.getAction().getTaskId();
                } else {
                    httpUrl = Constants.BaseUrl + "/v2/homeworks/count?tbid=" + data.getAction().getTaskBlockId();
                }
                MyHttpUtils.requestGet(context, false, httpUrl, "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {
                        MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.e("获取作业状态返回:" + response);
                        HomeworkCountBean homeworkCountBean = GsonUtils.fromJson(response, HomeworkCountBean.class);
                        if (homeworkCountBean.getResult().isCanJump()) {
                            final Intent intent1 = new Intent(context, HomeworkDetailActivity.class);
                            final String taskBlockId;


                            // A block id from the server takes precedence; the message's own id is
                            // the fallback.
                            if (TextUtils.isEmpty(homeworkCountBean.getResult().getTaskBlockId())) {
                                taskBlockId = data.getAction().getTaskBlockId();
                                intent1.putExtra("taskBlockId", taskBlockId);
                            } else {
                                taskBlockId = homeworkCountBean.getResult().getTaskBlockId();
                                intent1.putExtra("taskBlockId", taskBlockId);
                            }

                            // The detail screen opens only after this content request succeeds.
                            // The response body is not read; it serves only as a gate.
                            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v5/homeworks/list/content?taskBlockId=" + taskBlockId, "", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult result) {
                                    MyHttpUtils.onError(context, result, getString(R.string.network_error));
                                }

                                @Override
                                public void onSuccess(String response) {

                                    // These extras come from the message row, not from either
                                    // server response.
                                    intent1.putExtra("createAt", data.getCreatedAt());
                                    intent1.putExtra("subtitle", data.getSubtitle());
                                    intent1.putExtra("remain_time", data.getRemain_time());
                                    startActivity(intent1);
                                }
                            });
                        }
                        // The server's msg is shown whenever it is non-empty, including after a
                        // jump has started.
                        if (!TextUtils.isEmpty(homeworkCountBean.getResult().getMsg())) {
                            ToastUtils.show(context, homeworkCountBean.getResult().getMsg());
                        }

                    }
                });

                break;
            case "examTask":
                map.put("type", "exam");
                CollectorUtils.OnEvent(context, "message_click", map);
                // The exam status is fetched by examId, and the routing below depends on its isEnd
                // and isFinished flags.
                MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/exam/status?eid=" + data.getExamId(), "", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {

                        MyHttpUtils.onError(context, result, getString(R.string.network_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.e("获取考试状态返回:" + response);
                        final ExamStatusBean examStatusBean = GsonUtils.fromJson(response, ExamStatusBean.class);
                        if (examStatusBean.getResult().isCanJump()) {
                            /** 未交卷, 考试时间未结束, 进入概述页面 */
                            if (!examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished()) {
                                Intent exam = new Intent(context, ExamSummarizeActivity.class);
                                exam.putExtra("examId", data.getExamId());
                                exam.putExtra("courseName", data.getCourseName());
                                exam.putExtra("courseNameEn", data.getCourseNameEn());
                                exam.putExtra("remainTime", data.getRemain_time());
                                exam.putExtra("endTime", data.getEndTime());
                                exam.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                startActivity(exam);
                            }
                            /** 已交卷且考试结束, 进入结果概览 */
                            else if (examStatusBean.getResult().isFinished() && examStatusBean.getResult().isEnd()) {
                                Intent exam = new Intent(context, ExamResultOverviewActivity.class);
                                exam.putExtra("examId", data.getExamId());
                                exam.putExtra("courseNameEn", data.getCourseNameEn());
                                startActivity(exam);
                            }
                            /** 未交卷且考试结束,本地存有答案,进入概述页面 */
                            else if (examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished() && FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + data.getExamId() + ".json")) {
                                Intent examSummarize = new Intent(context, ExamSummarizeActivity.class);
                                examSummarize.putExtra("examId", data.getExamId());
                                examSummarize.putExtra("courseName", data.getCourseName());
                                examSummarize.putExtra("courseNameEn", data.getCourseNameEn());
                                examSummarize.putExtra("remainTime", data.getRemain_time());
                                examSummarize.putExtra("endTime", data.getEndTime());
                                examSummarize.putExtra("isEnd", true); // 考试结束
                                examSummarize.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                startActivity(examSummarize);
                            }
                            /** 其余情况, 进入考试状态页面 */
                            else {
                                Intent examSummarize = new Intent(context, ExamStatusActivity.class);
                                examSummarize.putExtra("subtitle", examStatusBean.getResult().getSubtitle());
                                examSummarize.putExtra("endTime", data.getEndTime());
                                examSummarize.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                startActivity(examSummarize);
                            }
                        } else {
                            // When canJump is false, only the server's message is shown.
                            ToastUtils.show(context, examStatusBean.getResult().getMsg());
                        }
                    }
                });
                break;
            case "dubbing":
                map.put("type", "notice");
                CollectorUtils.OnEvent(context, "message_click", map);
                Intent dubbingIntent = new Intent(context, UserProductionDetailActivity.class);
                dubbingIntent.putExtra("dubbingId", data.getAction().getDubbingId());
                dubbingIntent.putExtra("page", data.getAction().getPage());
                dubbingIntent.putExtra("pageId", data.getAction().getPageId());
                dubbingIntent.putExtra("courseId", data.getAction().getCourseId());
                dubbingIntent.putExtra("userId", sp.getString("userId", ""));
                dubbingIntent.putExtra("share_image", data.getAction().getImg());
                dubbingIntent.putExtra("video_name_cn", data.getAction().getCourseName());
                dubbingIntent.putExtra("isMessage", true);
                startActivity(dubbingIntent);
                break;

            // An unknown outType shows the update dialog, and unlike the version check at the top,
            // it still marks the message read.
            default:
                showUpdateDialog();
                break;
        }

        // Each branch that leaves the switch by break reaches this read mark, including the
        // expired errorBook cases and the async task, relate and exam branches, whose requests are
        // still in flight.
        String url = Constants.BaseUrl + "/v1/messages/" + data.getMessageId();

        MyHttpUtils.requestPost(context, false, url, "", new OnRequestListener<String>() {

            @Override
            public void onFail(ErrorResult result) {
                LogUtils.e("标记为已读失败");
            }

            @Override
            public void onSuccess(String response) {
                if (MyHttpUtils.isSuccess(response)) {
                    // The row's status is changed locally instead of reloading the list. The count
                    // update goes out as a global broadcast, which is not the local
                    // "refreshMessage" this fragment listens for.
                    data.setStatus("readed");
                    adapter.notifyDataSetChanged();
                    context.sendBroadcast(new Intent("refreshMessageNum"));
                    LogUtils.e("标记为已读成功");
                } else {
                    LogUtils.e("标记为已读失败");
                }
            }
        });
    }

    /**
     * Returns the count from the most recent successful list load, or 0 before any load.
     */
    public long getUnreadCount() {
        return unreadCount;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and then passed through AutoUtils.auto before it
        // is returned.
        view = View.inflate(context, R.layout.fragment_message, null);
        AutoUtils.auto(view);
        return view;
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated and uses the same LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Pre-increment: when currentPage is 0, the request is for page 1, and the counter already
        // holds 1 while the request runs.
        getData(++currentPage);
    }

    @Override
    public void onPause() {
        isIntop = false;
        super.onPause();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets paging so the reply rebuilds the list from page 0.
        isRefresh = true;
        currentPage = 0;
        getData(0);
    }

    @Override
    public void onResume() {
        isIntop = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each local "refreshMessage" broadcast reloads the list from page 0.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("refreshMessage"));

        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        listview = (ListView) view.findViewById(R.id.listview);
        no_data = (ViewGroup) view.findViewById(R.id.no_data);
        // Load-more stays off until a reply with messages turns it on in getData.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // currentPage is 0 when the fragment is first created, so this first load takes the page-0
        // path and builds the adapter.
        getData(currentPage);


    }

    /**
     * Same reload as onRefresh, except that isFirst is set back to true, so this request passes
     * true to requestGet again.
     */
    public void reFresh() {
        currentPage = 0;
        isFirst = true;
        getData(0);
    }

    @Override
    protected void retry() {
        LogUtils.e("retry:MessageBoxFragment");
        isRefresh = true;
        currentPage = 0;
        getData(0);
    }

    /**
     * The reload is posted through handler instead of running inside onReceive, and it always
     * resets paging to page 0.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentPage = 0;
                    getData(0);
                }
            });
        }
    };
}
