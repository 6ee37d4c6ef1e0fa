/*
 * Shows one user's dubbing works as a paged list fetched from the server, with a pull-to-refresh,
 * pull-up-to-load-more layout driving the requests. onCreate reads the user id, avatar and
 * nickname from the launching intent, wires views and listeners, registers a local receiver and
 * asks for the first page. Refresh and retry reload from skip 0, while load-more continues from
 * the current dub count. Every response rebuilds or extends the shared datas list, whose first
 * slot is a null placeholder ahead of the dubs. The adapter is built once from the first response
 * and updated afterwards. Back navigation opens NewHomepageActivity at index 4 when the intent
 * carried isComment.
 */
package com.zendabex.student.dubbing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dubbing.adapter.UserHomepagelistAdapter;
import com.zendabex.student.dubbing.bean.UserDubbing;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.avatar.AvatarDecorHelper;

import java.util.ArrayList;
import java.util.List;

public class UserHomepageActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    SmartRefreshLayout smartRefreshLayout;
    ListView listview;
    UserDubbing userDubbing;
    ActivityRefreshReceiver refreshReceiver;

    /**
     * Page size sent as the limit query parameter; a page returning fewer dubs than this is
     * treated as the last one.
     */
    int limit = 20;
    /**
     * Once any response has arrived, index 0 holds a null placeholder, so the number of real dubs
     * is size() - 1.
     */
    List<UserDubbing.Dub> datas = new ArrayList<>();
    UserHomepagelistAdapter listAdapter;
    String userId;
    String avatarUrl;
    String nickname;
    ViewGroup no_dubbing;
    ImageView back;

    private void findView() {
        back = findViewById(R.id.back);
        no_dubbing = (ViewGroup) findViewById(R.id.no_dubbing);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        listview = (ListView) findViewById(R.id.listview);
        listview.setFocusable(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Passed to requestGet and cleared after the first successful response, so only requests made
     * before that success carry true.
     */
    private boolean isFirst=true;
    /**
     * skip is the offset into the user's dubs: 0 replaces the list, and a larger value appends the
     * next page.
     */
    private void getMyDubbing(int skip) {
        LogUtils.e("");
        MyHttpUtils.requestGet(context,isFirst, Constants.BaseUrl + "/v1/dubbing/users/" + userId + "?skip=" + skip + "&limit=" + limit, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                // The network error view appears only while no response has ever been parsed;
                // later failures keep the list already shown.
                if (userDubbing == null) {
                    LogUtils.e("userDubbing==null");
                    showNetworkError();
                }
                // One callback serves both refresh and load-more, so both spinners are stopped
                // whichever one started the request.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.e("获取用户配音数据返回:" + response);
                    isFirst =false;
                hideNetworkError();
                userDubbing = GsonUtils.fromJson(response, UserDubbing.class);
                // A first-page result replaces all rows, including the old placeholder.
                if (skip == 0) {
                    datas.clear();
                }
                // The placeholder is re-added after a clear or on the first load. Example: skip 0
                // with 20 dubs gives size 21, so the next load-more asks for skip 20.
                if(datas.size()==0) {
                    datas.add(null);//占位的首项
                }
                datas.addAll(userDubbing.getResult().getDubs());
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();

                // The adapter keeps the datas reference, so later pages only need
                // notifyDataSetChanged; header values come from the first response.
                if (listAdapter == null) {
                    UserDubbing.User user = userDubbing.getResult().getInfo().getUser();
                    String frame=user.getFrame();
                    String avatarDecor= AvatarDecorHelper.getAvatarDecorById(context,frame);
                    listAdapter = new UserHomepagelistAdapter(context, datas, nickname, avatarUrl, avatarDecor, user.getLevel(), user.getCoin(), userDubbing.getResult().getInfo().getDubbing().getLikes(), userDubbing.getResult().getInfo().getDubbing().getDubbings(), R.layout.item_userhomepage);
                    listAdapter.setShowComment(userDubbing.getResult().isShowComment());//决定是否显示评论
                    // Compares the viewed user id with the id stored under "userId" in sp, which
                    // defaults to an empty string.
                    listAdapter.setIsMySelf(userId.equals(sp.getString("userId","")));
                    listview.setAdapter(listAdapter);
                } else {
                    //刷新用户信息与点赞数
                    if(userDubbing.getResult().getInfo()!=null) {
                        listAdapter.setUserData(userDubbing.getResult().getInfo().getUser());
                        listAdapter.setDubbingInfo(userDubbing.getResult().getInfo().getDubbing());
                    }
                    listAdapter.notifyDataSetChanged();
                }
                // Example: a page of 7 dubs shows the toast and disables load-more. A final page
                // of exactly 20 keeps it enabled until a later request returns fewer.
                if (userDubbing.getResult().getDubs().size() < limit) {
                    ToastUtils.show(context, "已加载全部数据");
                    smartRefreshLayout.setEnableLoadMore(false);//禁用上拉加载
                } else {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
                // A size of 1 means only the placeholder is present, so the empty-state view is
                // shown.
                if (datas.size() == 1)
                    no_dubbing.setVisibility(View.VISIBLE);
                else no_dubbing.setVisibility(View.GONE);

            }
        });
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isComment comes from the launching intent and defaults to false; the same check
                // is repeated in onBackPressed.
                boolean isComment= getIntent().getBooleanExtra("isComment",false);
                if(isComment){
                    Intent intent=new Intent(context,NewHomepageActivity.class);
                    intent.putExtra("index",4);
                    startActivity(intent);
                }
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            boolean isClicked;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isClicked)return;
                isClicked=true;
                // Position 0 is the null placeholder, so only real dub rows open the detail
                // screen.
                if(datas.get(position)!=null){
                    Intent intent = new Intent(context, UserProductionDetailActivity.class);
                    intent.putExtra("dubbingId", datas.get(position).getDubbingId());
                    intent.putExtra("courseId", datas.get(position).getCourseId());
                    intent.putExtra("pageId", datas.get(position).getPageId());
                    intent.putExtra("page", datas.get(position).getPage());
                    intent.putExtra("userId", userId);
                    intent.putExtra("share_image", datas.get(position).getCover());
                    intent.putExtra("video_name_cn",datas.get(position).getTitle());
                    startActivity(intent);
                }
                isClicked=false;
            }
        });
    }

    /**
     * Mirrors the back button: with isComment the activity opens the homepage tab instead of
     * returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        boolean isComment= getIntent().getBooleanExtra("isComment",false);
        if(isComment){
            Intent intent=new Intent(context,NewHomepageActivity.class);
            intent.putExtra("index",4);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_homepage);
        refreshReceiver = new ActivityRefreshReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refreshranklist"));

        this.userId = getIntent().getStringExtra("userId");
        avatarUrl = getIntent().getStringExtra("avatar");
        nickname = getIntent().getStringExtra("nickname");
        findView();
        setListener();
        getMyDubbing(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Subtracts the placeholder from the list size. Math.max covers an empty list before any
        // success, where size 0 would give -1.
        getMyDubbing(Math.max(datas.size() - 1, 0));
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getMyDubbing(0);
    }

    /**
     * Both refresh and retry restart from the first page, rebuilding the list through the skip ==
     * 0 branch.
     */
    @Override
    protected void refresh() {
        getMyDubbing(0);
    }

    @Override
    protected void retry() {
        super.retry();
        LogUtils.e("UserHomepageActivity  retry()");
        getMyDubbing(0);
    }
}
