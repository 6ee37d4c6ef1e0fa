/*
 * Shows a pull-to-refresh list of dubbing courses loaded from the server; tapping a row opens the
 * chapter screen for that course, and the "my dubbing" button opens the user's homepage using
 * values from shared preferences. Loading runs when the view is created, on pull, and from the
 * refresh() and retry() hooks, and each successful load replaces dubbingCourse and rebuilds the
 * adapter. A tap records the row in clickIndex, and onStart clears it, so a load that succeeds
 * between a tap and the next onStart reopens that course. A local broadcast receiver is registered
 * in onAttach and unregistered in onDestroy.
 */
package com.zendabex.student.homepage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dubbing.DubbingSelectChapterActivity;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.dubbing.adapter.SelectStoryAdapter;
import com.zendabex.student.dubbing.bean.DubbingCourse;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

public class HomepageDubbingFragment extends BaseFragment {
    ViewGroup root;
    SmartRefreshLayout smartRefreshLayout;
    ListView listview;
    TextView mydubbing;
    SelectStoryAdapter adapter;
    DubbingCourse dubbingCourse;
    /**
     * Row position of the last tapped course, or -1 when nothing should be reopened; set by the
     * row click and reset in onStart.
     */
    int clickIndex = -1;
    /**
     * Passed to every request and cleared only on success, so it stays true for all attempts until
     * the first load succeeds.
     */
    boolean isFirst = true;
    /**
     * Created in onAttach and registered for the "refreshOnActivation" action; the same instance
     * is unregistered in onDestroy.
     */
    FragmentRefreshReceiver receiver;
    private void initView(View view) {
        root = view.findViewById(R.id.root);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        listview = (ListView) view.findViewById(R.id.listview);
        mydubbing = view.findViewById(R.id.mydubbing);

        // Positions index straight into dubbingCourse's result list; rows exist only after a
        // successful load has set dubbingCourse and built the adapter from that same list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DubbingSelectChapterActivity.class);
                intent.putExtra("courseId", dubbingCourse.getResult().get(position).getCourseId());
                intent.putExtra("paidStatus", dubbingCourse.getResult().get(position).getPaidStatus());
                intent.putExtra("courseName", dubbingCourse.getResult().get(position).getTitleCn());
                intent.putExtra("courseNameEn", dubbingCourse.getResult().get(position).getTitleEn());
                intent.putExtra("level",dubbingCourse.getResult().get(position).getLevel());
                startActivity(intent);
                // Recorded after launching, so a later successful reload reopens this course
                // unless onStart clears it first.
                clickIndex=position;
            }
        });

        mydubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                // Missing preference keys are sent as empty strings.
                intent.putExtra("userId", sp.getString("userId",""));
                intent.putExtra("avatar", sp.getString("avatar",""));
                intent.putExtra("nickname", sp.getString("nickname",""));
                startActivity(intent);
            }
        });

        // Bottom padding comes from AutoUtils' height scaling of 140 units, so it follows screen
        // height instead of a fixed pixel value.
        root.setPadding(0,0,0, AutoUtils.getPercentHeightSize(140));
        // Only pull-down refresh is used; each load replaces the whole list.
        smartRefreshLayout.setEnableLoadMore(false);
    }

    private void initdata(){
        MyHttpUtils.requestGet(context, isFirst, Constants.BaseUrl + "/v2/dubbing/courses","", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                smartRefreshLayout.finishRefresh();
                // The error view appears only when nothing has loaded yet; a failed refresh leaves
                // the earlier list on screen.
                if (dubbingCourse ==null){
                    showNetworkError();
                }
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
            @Override
            public void onSuccess(String result) {
                isFirst = false;
                LogUtils.e("获取课程列表返回:" + result);
                hideNetworkError();
                // finishRefresh runs in both callbacks, so the pull spinner stops whether the
                // request succeeds or fails.
                smartRefreshLayout.finishRefresh();
                // Each success builds a fresh adapter from the new result, and the row click reads
                // this same object.
                dubbingCourse = GsonUtils.fromJson(result, DubbingCourse.class);
                adapter = new SelectStoryAdapter(context, dubbingCourse.getResult(), R.layout.item_select_story);
                listview.setAdapter(adapter);

                // Reopen the course that was picked before this reload
                if (clickIndex!=-1){
                    // The position is looked up in the newly loaded list, so the course reopened
                    // is whichever one now sits at that index.
                    Intent intent = new Intent(context, DubbingSelectChapterActivity.class);
                    intent.putExtra("courseId", dubbingCourse.getResult().get(clickIndex).getCourseId());
                    intent.putExtra("paidStatus", dubbingCourse.getResult().get(clickIndex).getPaidStatus());
                    intent.putExtra("courseName", dubbingCourse.getResult().get(clickIndex).getTitleCn());
                    intent.putExtra("courseNameEn", dubbingCourse.getResult().get(clickIndex).getTitleEn());
                    intent.putExtra("level",dubbingCourse.getResult().get(clickIndex).getLevel());
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener(){

        // Pulling down reruns the full load, including the reopen step when clickIndex is still
        // set.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initdata();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration uses the receiver created here, so onDestroy must unregister this same
        // object.
        receiver = new FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("refreshOnActivation"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container adds no layout params; AutoUtils.auto then
        // scales the view tree.
        View fragmentView = View.inflate(context, R.layout.fragment_homepage_dubbing, null);
        AutoUtils.auto(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts again, for example after returning from the chapter
        // screen, so later reloads don't reopen that course.
        clickIndex=-1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first because initdata's callbacks and setListener use the views it
        // looks up.
        initView(view);
        initdata();
        setListener();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads after the base class handles refresh; retry below does the same.
        initdata();
    }

    @Override
    protected void retry() {
        super.retry();
        initdata();
    }
}
