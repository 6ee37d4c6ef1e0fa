/*
 * Loads the medal list once when the screen is created, and again on retry. It turns the reply
 * into one or more medal groups and counts unlocked medals across all of them into the header. It
 * then builds one MedalGroupFragment per group inside a ViewPager. The network callback and the
 * parsing in showMedals run one after the other on each request; nothing is cached between
 * requests.
 */
package com.zendabex.student.medal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.medal.adapter.FragmentListPagerAdapter;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.medal.bean.MedalPageBean;
import com.zendabex.student.medal.group.MedalGroupFragment;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章册：按勋章组分页展示已获得 / 未获得的勋章
 */
public class MedalBookActivity extends BaseActivity {

    ImageView back;
    TextView medal_num;
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited flag is already in place while the base
        // class's onCreate runs.
        hasFragment = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_book);
        back = findViewById(R.id.back);
        medal_num = findViewById(R.id.medal_num);
        viewpager = findViewById(R.id.viewpager);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    private void getData() {
        // Plain GET with an empty parameter string; the same method serves both the first load and
        // retry.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/medal/list", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("勋章列表返回:" + response);
                // Any earlier error view is cleared as soon as a reply arrives, before parsing, so
                // a reply that fails to parse leaves a blank page rather than the error view.
                hideNetworkError();
                try {
                    // optJSONArray yields null when "result" is missing or not an array;
                    // showMedals turns that into an empty list. Exceptions thrown while parsing
                    // are only printed, and the pager keeps whatever adapter it had.
                    showMedals(new JSONObject(response).optJSONArray("result"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                showNetworkError();
                MyHttpUtils.onError(context, result, getString(R.string.network_fail));
            }
        });
    }

    /**
     * result 为勋章组列表（group_name, achievement）；不分组时为勋章列表，作为一组显示
     */
    private void showMedals(JSONArray result) throws Exception {
        // With a null or empty array the code falls into the else branch and shows a single page
        // holding no medals.
        if (result == null) {
            result = new JSONArray();
        }
        List<MedalPageBean> pages;
        // Only the first element decides the format. For example,
        // [{"group_name":"A","achievement":[...]}] is read as groups, while
        // [{"desc":"...","unlocked":true}] is wrapped as one group named 我的勋章.
        if (result.length() > 0 && result.getJSONObject(0).has("achievement")) {
            pages = GsonUtils.fromJsonArray(result.toString(), MedalPageBean.class);
        } else {
            JSONObject group = new JSONObject();
            group.put("group_name", "我的勋章");
            group.put("achievement", result);
            pages = new ArrayList<>();
            pages.add(GsonUtils.fromJson(group.toString(), MedalPageBean.class));
        }
        int medalNum = 0;
        for (MedalPageBean page : pages) {
            // A group whose achievement list is missing adds nothing to the count, but it still
            // gets its own page below.
            if (page.getAchievement() == null) {
                continue;
            }
            for (MedalBean medal : page.getAchievement()) {
                if (medal.isUnlocked()) {
                    medalNum++;
                }
            }
        }
        // The count covers every page. Two groups with 3 and 2 unlocked medals show 5.
        medal_num.setText(String.valueOf(medalNum));
        List<BaseFragment> fragments = new ArrayList<>();
        for (MedalPageBean page : pages) {
            // Each page gets the same overall total, not a per-group count.
            fragments.add(MedalGroupFragment.newInstance(medalNum, page));
        }
        viewpager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void retry() {
        getData();
    }
}
