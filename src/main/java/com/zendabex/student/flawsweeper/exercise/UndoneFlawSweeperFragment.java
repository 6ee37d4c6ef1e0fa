/*
 * Lists the student's uncorrected error-book entries (isDone=0) in pages of 20 inside a
 * pull-to-refresh layout, filtered by error type. getData requests a page at a skip offset. Offset
 * 0 replaces flawSweepers and either creates the adapter or refills it; any non-zero offset
 * appends to the adapter. View creation, pull-down, refresh(), retry() and a type change reload
 * from 0, while load-more uses the size of flawSweepers as the offset. Tapping an entry that has
 * an errorBookId opens the sweeper screen for that entry.
 */
package com.zendabex.student.flawsweeper.exercise;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zendabex.student.flawsweeper.SweeperActivity;
import com.zendabex.student.flawsweeper.adapter.UndoneFlawSweeperAdapter;
import com.zendabex.student.flawsweeper.bean.FlawSweeper;
import com.zendabex.student.flawsweeper.bean.FlawSweeperBean;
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
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class UndoneFlawSweeperFragment extends BaseFragment
		implements OnRefreshListener, OnLoadMoreListener {

	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private UndoneFlawSweeperAdapter adapter;

	private List<FlawSweeper> flawSweepers;

	private ViewGroup noDataView;

	private FragmentRefreshReceiver refreshReceiver;
	/**
	 * Handed to every requestGet call. It is true initially and after a type change or retry, and
	 * cleared only by a successful response.
	 */
	private boolean firstLoad = true;
	/**
	 * The errorType query value. It starts as "all" and only filterByType changes it.
	 */
	private String errorType = "all";

	/**
	 * Turns load-more back on; the success handler then decides it again from the page size.
	 */
	private void hideNoData() {
		refreshLayout.setEnableLoadMore(true);
		if (noDataView != null) {
			if (noDataView.getVisibility() == View.VISIBLE) {
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	private void showNoData() {
		refreshLayout.setEnableLoadMore(false);
		if (noDataView != null) {
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The page size of 20 matches the below-20 last-page check. For example, a first page of 20
	 * followed by a load-more reply of 5 requests skip=20, appends the 5 items and disables
	 * load-more.
	 */
	private void getData(final int position) {

		String url = Constants.BaseUrl + "/v1/errorBook/list?isDone=0&errorType=" + errorType + "&size=20&skip=" + position;
		MyHttpUtils.requestGet(context, firstLoad, url, "", new OnRequestListener<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.e("获取未订正错题列表：" + result);
				// Both finish calls run on every success because either the refresh or the
				// load-more indicator may be the one running.
				firstLoad = false;
				hideNetworkError();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				// An unsuccessful reply, or one Gson cannot turn into a bean, shows the
				// network-error view and keeps the list already shown.
				if (MyHttpUtils.isSuccess(result)) {
					FlawSweeperBean flawSweeperBean = GsonUtils.fromJson(result, FlawSweeperBean.class);
					if (flawSweeperBean != null) {
						if (position == 0) {
							flawSweepers = flawSweeperBean.getResult();
							if (flawSweepers == null || flawSweepers.size() == 0) {
								showNoData();
							} else {
								hideNoData();
							}
							if (adapter == null) {
								adapter = new UndoneFlawSweeperAdapter(context, flawSweepers, R.layout.item_flawsweeper);
								listView.setAdapter(adapter);
							} else {
								adapter.setData(flawSweepers);
							}
						} else {
							adapter.addData(flawSweeperBean.getResult());
						}
						// A null or partial page ends paging: 20 items keep load-more enabled,
						// anything fewer disables it.
						if (flawSweeperBean.getResult() == null || flawSweeperBean.getResult().size() < 20) {
							refreshLayout.setEnableLoadMore(false);
						} else {
							refreshLayout.setEnableLoadMore(true);
						}
					} else {
						showNetworkError();
					}
				} else {
					showNetworkError();
				}
			}

			// Ends both indicators, shows the error view and reports the failure with network_fail
			// as the fallback text.
			@Override
			public void onFail(ErrorResult errorResult) {
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				showNetworkError();
				MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
			}
		});
	}

	/**
	 * Only a different type triggers a reload from offset 0; repeating the current type is
	 * ignored.
	 */
	public void filterByType(String subject){
		if (!errorType.equals(subject)){
			errorType = subject;
			firstLoad = true;
			getData(0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.fragment_flawsweeper, null);
		AutoUtils.auto(view);
		return view;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);//销毁时注销广播接收器
		super.onDestroy();
	}

	/**
	 * Skips the request while no first page is loaded or that page was empty.
	 */
	@Override
	public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
		if (flawSweepers != null && flawSweepers.size() > 0) {
			getData(flawSweepers.size());
		}

	}

	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		getData(0);
	}

	/**
	 * Registers the receiver, binds the views, and starts with load-more off until a full page
	 * arrives; the first page is requested last.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshReceiver = new FragmentRefreshReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("RefreshErrorBookList"));//注册 广播接收器
		refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
		listView = (ListView) view.findViewById(R.id.listView);
		noDataView = (ViewGroup) view.findViewById(R.id.no_data);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// adapter is set by the first successful load, which is what makes rows exist to
				// be tapped.
				String errorBookId = adapter.getItem(i).getErrorBookId();
				if (!TextUtils.isEmpty(errorBookId)){
					Intent intent=new Intent(context, SweeperActivity.class);
					intent.putExtra("errorBookId", errorBookId);
					context.startActivity(intent);
				}
			}
		});

		getData(0);
	}

	@Override
	public void refresh() {
		getData(0);
	}

	/**
	 * Differs from refresh only by setting firstLoad back to true before loading from offset 0.
	 */
	@Override
	protected void retry() {
		firstLoad = true;
		getData(0);
	}
}
