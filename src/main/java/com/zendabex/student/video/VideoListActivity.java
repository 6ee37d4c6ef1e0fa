/*
 * Shows the courses of one collection as a single horizontal row. onCreate reads the collection id
 * and level from the launching Intent, sets a level-based background, and requests the course
 * list. A successful response is parsed and passed to showVideoList, which rebuilds the adapter.
 * On the first display, if the "course" guide is still pending and the list is not empty, it also
 * shows a guide dialog. Touches on the list are swallowed while that guide is pending, and a
 * result with request and result code both 2 reloads the list.
 */
package com.zendabex.student.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.video.adapter.SpacingItemDecoration;
import com.zendabex.student.video.adapter.VideoListAdapter;
import com.zendabex.student.video.view.VideoListView;
import com.zendabex.student.video.bean.VideoListBean;

import java.util.HashMap;
import java.util.Map;

public class VideoListActivity extends BaseActivity implements VideoListView{

    private ImageView backButton;
    private TextView videoNameView;
    private TextView levelView;
    private ImageView bgView;
    RecyclerView recyclerView;

    VideoListBean videoList;
    VideoListAdapter adapter;
    private String videoName,levelName;
    private String collectionId;
    private int collectionLevel;
    GuideDialog guideDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        collectionId = getIntent().getStringExtra("collectionId");
        // A missing extra gives -1, which matches no case in initViews' switch, so the background
        // is left as the layout defines it.
        collectionLevel = getIntent().getIntExtra("collectionLevel",-1);
        initViews();
        loadVideoList();
        /*
        新手指导
         */
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 需要引导时拦截触摸
                if (GuideUtils.needGuide(context, "course")) {
                    return true;
                }
                return false;
            }
        });
    }



    private void loadVideoList() {
        Map map = new HashMap();
        map.put("collectionId",collectionId);
        // The collection id is the only parameter sent, and onSuccess receives the body as a
        // String.
        MyHttpUtils.requestGet(this, Constants.BaseUrl+"/v1/courses", map, new OnRequestListener() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                LogUtils.e("视频列表返回:"+ response);
                // Only responses that MyHttpUtils reports as successful are parsed; anything else
                // is just logged, and the list on screen stays unchanged.
                if(MyHttpUtils.isSuccess(response)){
                    showVideoList(GsonUtils.fromJson(response, VideoListBean.class));
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // If the failure carries a server result, the user sees its code and error text as
                // a toast; otherwise the failure is only logged.
                if(result.getResult()!=null){
                    ToastUtils.show(context,"错误码:" + result.getCode()+"  "+result.getResult().getError());
                }else {
                    LogUtils.e("获取视频列表出错:" + result);
                }
            }
        });
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        videoNameView = (TextView) findViewById(R.id.video_name);
        levelView = (TextView) findViewById(R.id.level);
        bgView = (ImageView)findViewById(R.id.view_bg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Levels 0, 1 and 2 select the junior, intermediate and senior backgrounds.
        switch (collectionLevel){
            case 0://初级
                MyBitmapUtils.display(bgView,R.mipmap.book_junior_bg);
                break;
            case 1://中级
                MyBitmapUtils.display(bgView,R.mipmap.book_intermediate_bg);
                break;
            case 2://高级
                MyBitmapUtils.display(bgView,R.mipmap.book_senior_bg);
                break;
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(context);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void showVideoList(VideoListBean videoListBean) {
        /*
        设置新手指导
         */
        if (guideDialog == null && GuideUtils.needGuide(context, "course") && videoListBean.getResult() != null && videoListBean.getResult().size() != 0) {
            guideDialog = new GuideDialog(context, 1, R.style.MyDialogStyle);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Recording the guide on dismiss makes needGuide false, which also ends the
                    // touch interception set up in onCreate.
                    GuideUtils.setGuide(context, "course");
                }
            });
            // 判断底部是否有虚拟按键，并告知引导页
            guideDialog.setHasNavigationBar(checkDeviceHasNavigationBar(context));
            guideDialog.show();
        }
        this.videoList = videoListBean;
        // A new adapter is built on every call, so a reload replaces the previous list entirely.
        adapter = new VideoListAdapter(context,this.videoList.getResult(),collectionLevel);
        // A span count of 1 with HORIZONTAL orientation lays the items out in one row that scrolls
        // sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(context,1,GridLayoutManager.HORIZONTAL,false));
        // This method runs again on each reload. RecyclerView sums the offsets of all its
        // decorations, so without this guard two loads would give 35 plus 35, or 70, of spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(35));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // CollectorUtils gets matching onResume and onPause calls for each visible period.
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2 to trigger a reload; any other result leaves the current list as it
        // is.
        if(requestCode == 2 && resultCode == 2){
            loadVideoList();
        }
    }
}
