/*
 * Shows a paged list of daily sentences with pull-to-refresh and load-more. getData requests size
 * items starting at skip: skip 0 replaces the adapter's items, and any other skip appends to them.
 * Load-more stays enabled while the adapter holds fewer items than the server's total count.
 * Tapping an item sends a silent read POST and opens the web detail page for that item's id.
 */
package com.zendabex.student.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.homepage.adapter.DailyAdapter;
import com.zendabex.student.homepage.bean.DailyItemResp;
import com.zendabex.student.homepage.bean.DailyResp;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONObject;

/**
 * 每日一句列表，点击进入详情页并标记已读
 */
public class DailyActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Page size sent with every request. Load-more uses the current item count as the next skip,
     * e.g. after two pages skip is 40.
     */
    private static final int size = 20;

    ImageView back;
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    View no_data;
    DailyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        back = findViewById(R.id.back);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        no_data = findViewById(R.id.no_data);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new DailyAdapter(context);
        adapter.setOnItemClickListener(new DailyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DailyAdapter.DailyViewHolder holder, DailyItemResp dailyItem, int position) {
                // read is neither awaited nor checked, so the detail page opens even if marking
                // the item as read fails.
                read(dailyItem);
                startActivity(WebDailyDetailActivity.createIntent(context, dailyItem.getTitle(),
                        Constants.BaseAppWeb + "daily.html?id=" + dailyItem.get_id()));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        getData(0, true);
    }

    private void getData(final int skip, boolean showDialog) {
        // Only the first load and retry pass true for the loading dialog; refresh and load-more
        // pass false.
        MyHttpUtils.requestGet(context, showDialog, Constants.BaseUrl + "/v1/daily?size=" + size + "&skip=" + skip, "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("每日一句返回:" + response);
                hideNetworkError();
                // Both finish calls run on every response, because either a refresh or a load-more
                // may be in progress.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                DailyResp resp = null;
                try {
                    // The list payload sits under the result key. A bad body or a missing key
                    // leaves resp null, and the list and empty view stay unchanged.
                    resp = GsonUtils.fromJson(new JSONObject(response).getString("result"), DailyResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp == null) {
                    return;
                }
                if (skip == 0) {
                    adapter.setItems(resp.getList());
                } else {
                    adapter.addItems(resp.getList());
                }
                // E.g. with count 45, load-more stays on after 20 and 40 items and turns off at
                // 45.
                smartRefreshLayout.setEnableLoadMore(adapter.getItemCount() < resp.getCount());
                no_data.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(ErrorResult result) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // A failure on the first page shows the network-error view, while a failed
                // load-more keeps the items already shown.
                if (skip == 0) {
                    showNetworkError();
                }
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    private void read(DailyItemResp item) {
        // Sent without a dialog, and both callbacks are empty, so the outcome is not shown to the
        // user.
        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/daily/" + item.get_id() + "/read", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFail(ErrorResult errorResult) {
            }
        });
    }

    @Override
    protected void retry() {
        getData(0, true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getData(0, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        getData(adapter.getItemCount(), false);
    }
}
