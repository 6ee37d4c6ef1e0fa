/*
 * Lists the student's homework from the paged homeworks list endpoint in a pull-to-refresh
 * ListView, twenty items per page, and shows the archived list when the launching intent sets
 * isHistory. findView binds the views, wires the listeners and issues the first request. Refresh
 * clears the list and asks for skip 0, while load-more asks from the current list size. Each
 * successful response either starts datas or is appended to it, and setDay then labels the first
 * item of each calendar day. Closing opens the homework or history screen rather than simply
 * returning.
 */
package com.zendabex.student.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.HistoryHomeworkActivity;
import com.zendabex.student.homepage.HomeworkActivity;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.homepage.adapter.HomeworkAdapter;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.homepage.bean.UnfinishedHomeworkBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkContinueActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    SmartRefreshLayout smartRefreshLayout;
    ListView listview;
    UnfinishedHomeworkBean unfinishedHomeworkBean;
    private HomeworkAdapter adapter;
    ImageView close;
    TextView reloading;
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    private List<Homework> datas;
    /**
     * Page size sent with each request; a page shorter than this turns load-more off.
     */
    int size = 20;
    /**
     * Read in onCreate before findView, so the first request already knows whether to add
     * isArchived=1.
     */
    boolean isHistory;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    View top_bg;

    private void findView() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        listview = findViewById(R.id.unfinished_listview);
        close = findViewById(R.id.close);
        top_bg = findViewById(R.id.top_bg);
        reloading = findViewById(R.id.reloading);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // Only this first load and the retry show the loading dialog; refresh and load-more rely
        // on the layout's own indicators.
        getData(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // datas stays null until the first successful response, so clicks before then are
                // ignored.
                if (datas == null) return;
                // Neither homework type has a click action yet
                if (datas.get(i).getType().equals("recitation")) {

                } else if (datas.get(i).getType().equals("repeat")) {

                }
            }
        });
        reloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry label is only shown while datas is null or empty, so starting again
                // from skip 0 loses nothing.
                getData(0, true);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomeworkActivity.class);
                if (getIntent().getBooleanExtra("isHistory", false)) {
                    intent = new Intent(context, HistoryHomeworkActivity.class);
                }
                // isLastHomework makes the next screen open with index 1.
                if (getIntent().getBooleanExtra("isLastHomework", false)) {
                    intent.putExtra("index", 1);
                }
                startActivity(intent);
                finish();
            }
        });
        if (getIntent().getBooleanExtra("isHistory", false)) {
            top_bg.setBackgroundResource(R.mipmap.history_homework_nav);
        } else {
            top_bg.setBackgroundResource(R.mipmap.homework_head);
        }
    }


    private void getData(final int skip, boolean showDialog) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("size", size);
            jsonParams.put("skip", skip);
            if (showDialog) {
                LoadingDialog.showLoading(context);
            }
            // Only the query string carries size and skip. Example: skip 40 in history mode
            // requests /v4/homeworks/list?size=20&skip=40&isArchived=1.
            MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v4/homeworks/list" + "?size=" + size + "&skip=" + skip + (isHistory ? "&isArchived=1" : ""), "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    // Both indicators are stopped whichever gesture started the request, because
                    // refresh and load-more share this callback.
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    LoadingDialog.dismissLoading();
                    // The retry label appears only when nothing is listed, so a failed load-more
                    // keeps the existing rows.
                    if (datas == null || datas.size() == 0) {
                        reloading.setVisibility(View.VISIBLE);
                    }
                    if (errorResult != null && errorResult.getResult() != null) {
                        // A result code of 20102 opens a dialog with the no_class text, whose
                        // confirm button goes to JoinClassActivity. Every other failure goes
                        // through MyHttpUtils.onError with the network_fail message.
                        if ("20102".equals(errorResult.getResult().getCode())) {
                            final CustomAlertDialog dialog = new CustomAlertDialog(context);
                            dialog.setTitleText(context.getResources().getString(R.string.no_class));
                            dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(context, JoinClassActivity.class);
                                    startActivity(intent);
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                        }
                    } else {
                        MyHttpUtils.onError(context, errorResult, context.getString(R.string.network_fail));
                    }
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.e("获取未完成作业返回:" + s);
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    reloading.setVisibility(View.GONE);
                    unfinishedHomeworkBean = GsonUtils.fromJson(s, UnfinishedHomeworkBean.class);
                    // datas is null on the first load and after onRefresh, so a new adapter is
                    // built on the returned list. Otherwise the page is appended and the existing
                    // adapter is notified.
                    if (datas == null) {
                        datas = unfinishedHomeworkBean.getResult();
                        setDay(datas);
                        adapter = new HomeworkAdapter(context, datas, R.layout.item_homework_unfinished);
                        listview.setAdapter(adapter);
                    } else {
                        datas.addAll(unfinishedHomeworkBean.getResult());
                        setDay(datas);
                        adapter.notifyDataSetChanged();
                    }

                    // Example with 45 homeworks: pages of 20, 20 and 5 come back, and the short
                    // third page turns load-more off. A full page turns it back on.
                    if (unfinishedHomeworkBean.getResult().size() < size)
                        smartRefreshLayout.setEnableLoadMore(false);
                    else
                        smartRefreshLayout.setEnableLoadMore(true);
                    LoadingDialog.dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels the first item of each calendar day with its yyyy/MM/dd date, or with 今天 and 昨天 for
     * today and the day before. setDay is not called on later items of the same day. Example:
     * three items from today followed by two from yesterday give 今天 on the first item and 昨天 on
     * the fourth. The whole list is relabelled after each page.
     */
    private void setDay(List<Homework> datas) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // getSorted is multiplied by 1000 to give the milliseconds that Date expects, so it is
            // taken as seconds.
            long school_hours_from = (long) (datas.get(i).getSorted() * 1000);
            try {
                String date = simpleDateFormat.format(new Date(school_hours_from));
                if (date.equals(simpleDateFormat.format(new Date()))) {
                    date = "今天";
                } else if (date.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000)))) {
                    date = "昨天";
                }
                if (!dates.contains(date)) {
                    dates.add(date);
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
        LogUtils.e("continue   onActivityResult");
        // Result 1 on request 1 closes this screen as well.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_continue);
        isHistory = getIntent().getBooleanExtra("isHistory", false);
        findView();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        LogUtils.e("加载更多");
        if (datas != null)
            getData(datas.size(), false);
        else
            getData(0, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Clearing datas makes onSuccess build a fresh adapter instead of appending to the old
        // list.
        datas = null;
        getData(0, false);
    }
}
