/*
 * A fragment that shows a pageable list of performance courses from the server, plus a cover image
 * that opens a demos screen, a button to a works list and two layout-based dialogs. onViewCreated
 * wires the views and listeners, then calls fetchData. Pull-to-refresh resets the offset to zero
 * and load-more advances it by pageSize before calling fetchData again. fetchData posts the offset
 * as "skip". On success it either replaces the adapter's courses, demos and cover (offset zero) or
 * appends; on failure it rolls the offset back. page, pageSize and demos are shared between the
 * listeners and the response callbacks.
 */
package com.zendabex.student.homepage.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dialog.PerformanceDialog;
import com.zendabex.student.homepage.adapter.PerformanceCourseAdapter;
import com.zendabex.student.homepage.bean.PerformanceCourseResult;
import com.zendabex.student.homepage.bean.PerformanceDemo;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.performance.PerformanceDemosActivity;
import com.zendabex.student.performance.PerformanceVideoListActivity;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomepagePerformanceFragment extends BaseFragment {

    /**
     * An item offset sent to the server as "skip", not a page number; it starts at 0 and moves in
     * steps of pageSize.
     */
    private int page = 0;
    /**
     * Starts at 3 and is replaced by the size of the list in each offset-zero response. For
     * example, 5 courses on the first page make the next load-more send skip 5, then 10.
     */
    private int pageSize = 3;
    /**
     * Demo list from the last offset-zero response; the cover click hands it to
     * PerformanceDemosActivity.
     */
    private ArrayList<PerformanceDemo> demos;
    private PerformanceCourseAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView coverView;
    /**
     * Each dialog is created on its first tap and reused afterwards.
     */
    private PerformanceDialog performanceRuleDialog, performanceRequirementDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homepage_performance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView btnMyWorks = view.findViewById(R.id.btnMyWorks);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        coverView = view.findViewById(R.id.coverView);
        View btnRule = view.findViewById(R.id.btnRule);
        View btnRequirement = view.findViewById(R.id.btnRequirement);

        btnMyWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), PerformanceVideoListActivity.class));
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always reloads from the start, so the success callback replaces rather
                // than appends.
                page = 0;
                fetchData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The offset is advanced before the request so the callback sees the new value;
                // onFail subtracts it again if the request fails.
                page = page + pageSize;
                fetchData();
            }
        });

        // The decoration reads adapter, which is assigned below; offsets are only asked for during
        // layout, which happens after the adapter is set.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The last item gets a larger bottom gap than the others
                if (parent.getChildLayoutPosition(view) == adapter.getItemCount() - 1) {
                    outRect.bottom = AutoUtils.getPercentHeightSize(183);
                } else {
                    outRect.bottom = AutoUtils.getPercentHeightSize(43);
                }
            }
        });

        // Assigned inline because the item decoration above and fetchData both use this field.
        recyclerView.setAdapter(adapter = new PerformanceCourseAdapter(requireContext()));

        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (performanceRuleDialog==null) {
                    performanceRuleDialog = new PerformanceDialog(requireContext(), R.layout.dialog_performance_rule);
                }
                // The isShowing check keeps repeated taps from calling show on a dialog that is
                // already visible.
                if (!performanceRuleDialog.isShowing()) {
                    performanceRuleDialog.show();
                }
            }
        });

        btnRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (performanceRequirementDialog==null) {
                    performanceRequirementDialog = new PerformanceDialog(requireContext(), R.layout.dialog_performance_requirement);
                }
                if (!performanceRequirementDialog.isShowing()) {
                    performanceRequirementDialog.show();
                }
            }
        });

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until an offset-zero response has delivered at least one demo.
                if (demos!=null && demos.size()>0) {
                    Intent intent = new Intent(requireContext(), PerformanceDemosActivity.class);
                    // The whole demo list travels in the intent under the key "demos", so
                    // PerformanceDemo must be Parcelable.
                    intent.putParcelableArrayListExtra("demos", demos);
                    startActivity(intent);
                }
            }
        });

        // First load at offset 0, which takes the replace branch in onSuccess.
        fetchData();
    }

    private void fetchData() {
        LogUtils.e("page:"+page);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skip", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks read page when the response arrives, so they act on the offset of the
        // latest request.
        MyHttpUtils.requestPost(requireContext(), false, Constants.BaseUrl + "/school/act/course/list", jsonObject.toString(), new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                // Only a load-more offset is rolled back. For example, a failed request at skip 6
                // with pageSize 3 returns page to 3, while a failed refresh stays at 0.
                if (page > 0) {
                    page = page - pageSize;
                }
                // Both finish calls run because either a refresh or a load-more spinner may be
                // active.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取表演故事列表："+result);
                // Offset zero means this response answers an initial load, a refresh or a retry at
                // the start.
                if (page==0) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // The body is parsed in two steps: the outer object, then Gson on its "result"
                    // field. A null result or list leaves the screen unchanged.
                    PerformanceCourseResult courseResult = GsonUtils.fromJson(object.optString("result"), PerformanceCourseResult.class);
                    if (courseResult != null && courseResult.getList() != null) {
                        if (page == 0) {
                            // Later load-more steps use the size of this first page.
                            pageSize = courseResult.getList().size();
                            adapter.setCourses(courseResult.getList());
                            demos = courseResult.getDemo();
                            if (demos!=null && demos.size()>0) {
                                MyBitmapUtils.display(coverView, demos.get(0).getCover());
                            }
                        } else {
                            adapter.appendCourses(courseResult.getList());
                            // An empty appended page tells the layout there is no more data, which
                            // stops further load-more calls.
                            if (courseResult.getList().size()==0) {
                                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the spinner was already stopped above.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void retry() {
        super.retry();
        // Reloads at the current offset without resetting it.
        fetchData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Like retry, this keeps page as it is, so it reloads the current offset rather than the
        // first page.
        fetchData();
    }
}
