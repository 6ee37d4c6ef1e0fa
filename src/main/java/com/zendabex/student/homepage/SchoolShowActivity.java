/*
 * Shows a school-show screen with one featured cover work at the top and a ranked list of dubbing
 * works below it. The list can switch between a whole-school ranking and a class ranking. onCreate
 * binds the views, marks the school tab as selected and sends two independent GET requests,
 * getCover and getRank, and each callback fills its own part of the screen. The isClass flag is
 * shared state: tab clicks set it and getRank reads it to build the URL, so it must be set before
 * getRank runs. retry sends both requests again.
 */
package com.zendabex.student.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.homepage.adapter.SchoolShowRankAdapter;
import com.zendabex.student.homepage.bean.SchoolShowCoverBean;
import com.zendabex.student.homepage.bean.SchoolShowRankBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;

/**
 * 校园秀：本周封面作品，全校 / 本班配音作品排行
 */
public class SchoolShowActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    View cover_layout;
    ImageView cover;
    ImageView avatar;
    TextView nickname;
    TextView course_name;
    TextView org_name;
    TextView likes;
    TextView school_tab;
    TextView class_tab;
    ListView listview;
    View no_data;

    /**
     * Holds the last cover result. It is null until getCover gets a parsable body, and onClick
     * opens the detail page only when it and its dubbingId are non-null.
     */
    SchoolShowCoverBean.Result coverShow;
    /**
     * false means the school ranking. Its default of false matches the school tab being selected
     * in onCreate.
     */
    boolean isClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_show);
        back = findViewById(R.id.back);
        cover_layout = findViewById(R.id.cover_layout);
        cover = findViewById(R.id.cover);
        avatar = findViewById(R.id.avatar);
        nickname = findViewById(R.id.nickname);
        course_name = findViewById(R.id.course_name);
        org_name = findViewById(R.id.org_name);
        likes = findViewById(R.id.likes);
        school_tab = findViewById(R.id.school_tab);
        class_tab = findViewById(R.id.class_tab);
        listview = findViewById(R.id.listview);
        no_data = findViewById(R.id.no_data);
        back.setOnClickListener(this);
        cover_layout.setOnClickListener(this);
        school_tab.setOnClickListener(this);
        class_tab.setOnClickListener(this);
        // Selecting school_tab matches isClass starting as false, so the first getRank call loads
        // the school list.
        school_tab.setSelected(true);
        getCover();
        getRank();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Tapping the cover before its request returns, or after the request failed, does
            // nothing because coverShow is still null.
            case R.id.cover_layout:
                if (coverShow != null && coverShow.getDubbingId() != null) {
                    // Passes the cover's ids, page, course name and image as extras under fixed
                    // keys that the detail activity reads. Renaming a key here breaks that
                    // hand-off.
                    Intent intent = new Intent(context, UserProductionDetailActivity.class);
                    intent.putExtra("dubbingId", coverShow.getDubbingId());
                    intent.putExtra("pageId", coverShow.getPageId());
                    intent.putExtra("courseId", coverShow.getCourseId());
                    intent.putExtra("page", coverShow.getPage());
                    intent.putExtra("video_name_cn", coverShow.getCourseName());
                    intent.putExtra("share_image", coverShow.getCover());
                    startActivity(intent);
                }
                break;
            case R.id.school_tab:
            case R.id.class_tab:
                // Both tabs share this branch. isClass is true only for class_tab, and the two
                // selected states are always set opposite to each other. Every tap sends a new
                // rank request, even a tap on the tab that is already selected.
                isClass = v.getId() == R.id.class_tab;
                school_tab.setSelected(!isClass);
                class_tab.setSelected(isClass);
                getRank();
                break;
        }
    }

    private void getCover() {
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/school/show/cover", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("校园秀封面返回:" + response);
                SchoolShowCoverBean bean = GsonUtils.fromJson(response, SchoolShowCoverBean.class);
                // If parsing returns null or the bean has no result, coverShow becomes null and
                // the check below hides the cover block.
                coverShow = bean == null ? null : bean.getResult();
                // A cover without a dubbingId is also hidden, because tapping it could not open a
                // work.
                if (coverShow == null || coverShow.getDubbingId() == null) {
                    cover_layout.setVisibility(View.GONE);
                    return;
                }
                cover_layout.setVisibility(View.VISIBLE);
                MyBitmapUtils.display(cover, coverShow.getCover());
                MyBitmapUtils.display(avatar, coverShow.getAvatar());
                nickname.setText(coverShow.getNickname());
                course_name.setText(coverShow.getCourseName());
                org_name.setText(coverShow.getOrgName());
                // Concatenating with a string turns the like count into text for setText.
                likes.setText(coverShow.getAddLike() + "");
            }

            @Override
            public void onFail(ErrorResult result) {
                // A failed cover request only hides the block and shows no error view. The rank
                // request's failure is what brings up the error state.
                cover_layout.setVisibility(View.GONE);
            }
        });
    }

    private void getRank() {
        // When isClass is true the query adds type=class; the school ranking uses the bare path.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/school/show" + (isClass ? "?type=class" : ""), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("校园秀排行返回:" + response);
                // Clears any error view left by an earlier failed load before showing data or the
                // empty state.
                hideNetworkError();
                SchoolShowRankBean bean = GsonUtils.fromJson(response, SchoolShowRankBean.class);
                // A null body, a null list and an empty list all show no_data instead of the list.
                if (bean == null || bean.getResult() == null || bean.getResult().size() == 0) {
                    listview.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                    return;
                }
                no_data.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                // Each successful load installs a new adapter, so switching tabs replaces the
                // whole list.
                listview.setAdapter(new SchoolShowRankAdapter(context, bean.getResult(), R.layout.item_school_show));
            }

            @Override
            public void onFail(ErrorResult result) {
                // Shows the inherited network error view, then hands the failure to
                // MyHttpUtils.onError together with the network_fail string.
                showNetworkError();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    @Override
    protected void retry() {
        getCover();
        getRank();
    }
}
