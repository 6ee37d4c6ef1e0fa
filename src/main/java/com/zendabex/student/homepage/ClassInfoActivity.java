/*
 * Shows one class's details and its two rankings, and lets the student leave the class. Teacher,
 * organization and member count come straight from the launching Intent. The rankings are
 * requested through ClassRankPresenter, which is built with this activity as its ClassRankView;
 * showClassRank, onClassQuit and showEmpty are the view methods it is given. The rankings sit in a
 * two-page ViewPager, page 0 for level and page 1 for coins, and showRankPosition keeps the tab
 * highlight matched to the page whether the user taps a tab or swipes.
 */
package com.zendabex.student.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.homepage.bean.ClassRankBean;
import com.zendabex.student.homepage.fragment.ClassRankFragment;
import com.zendabex.student.homepage.presenter.ClassRankPresenter;
import com.zendabex.student.homepage.view.ClassRankView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级：班级信息、等级 / 金币排行，退出班级
 */
public class ClassInfoActivity extends BaseActivity implements ClassRankView, View.OnClickListener {

    ImageView back;
    TextView teacher_name;
    TextView org_name;
    TextView group_amount;
    TextView level_rank;
    TextView coin_rank;
    TextView quit;
    View empty;
    ViewPager viewpager;

    ClassRankPresenter presenter;
    /**
     * Read from the Intent and passed to both the rank load and the quit request; it is null if
     * the launcher leaves the extra out.
     */
    String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the base class's
        // onCreate runs.
        hasFragment = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info);
        groupId = getIntent().getStringExtra("groupId");
        back = findViewById(R.id.back);
        teacher_name = findViewById(R.id.teacher_name);
        org_name = findViewById(R.id.org_name);
        group_amount = findViewById(R.id.group_amount);
        level_rank = findViewById(R.id.level_rank);
        coin_rank = findViewById(R.id.coin_rank);
        quit = findViewById(R.id.quit);
        empty = findViewById(R.id.no_data);
        viewpager = findViewById(R.id.viewpager);

        teacher_name.setText(getIntent().getStringExtra("teacherName"));
        org_name.setText(getIntent().getStringExtra("orgName"));
        // A missing count defaults to 0 and shows as 0人.
        group_amount.setText(getIntent().getIntExtra("groupAmount", 0) + "人");

        back.setOnClickListener(this);
        level_rank.setOnClickListener(this);
        coin_rank.setOnClickListener(this);
        quit.setOnClickListener(this);
        // Swipes update the tab highlight here. Tab taps only change the page and rely on this
        // listener to update the highlight.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showRankPosition(position);
            }
        });

        presenter = new ClassRankPresenter(this);
        presenter.loadClassRank(context, groupId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.level_rank:
                viewpager.setCurrentItem(0);
                break;
            case R.id.coin_rank:
                viewpager.setCurrentItem(1);
                break;
            case R.id.quit:
                // The quit request is sent only after the user confirms, and each button dismisses
                // the dialog first.
                final CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitleText("确定要退出班级吗？");
                dialog.setCancelText("取消");
                dialog.setConfirmText("退出");
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog.dismiss();
                        presenter.quitClass(context, groupId);
                    }
                });
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void showRankPosition(int position) {
        level_rank.setSelected(position == 0);
        coin_rank.setSelected(position == 1);
    }

    @Override
    public void showClassRank(ClassRankBean classRankBean) {
        // A missing result, or both lists null or empty, shows the empty view instead of the
        // pager.
        if (classRankBean == null || classRankBean.getResult() == null) {
            showEmpty();
            return;
        }
        final List<Fragment> fragments = new ArrayList<>();
        List<ClassRankBean.ClassRank> level = classRankBean.getResult().getLevel();
        List<ClassRankBean.ClassRank> coin = classRankBean.getResult().getCoin();
        if ((level == null || level.isEmpty()) && (coin == null || coin.isEmpty())) {
            showEmpty();
            return;
        }
        // If only one list has entries, both pages are still created, with a null list replaced by
        // an empty one, so index 0 stays level and index 1 stays coin.
        fragments.add(new ClassRankFragment(0, level == null ? new ArrayList<ClassRankBean.ClassRank>() : level));
        fragments.add(new ClassRankFragment(1, coin == null ? new ArrayList<ClassRankBean.ClassRank>() : coin));
        empty.setVisibility(View.GONE);
        viewpager.setVisibility(View.VISIBLE);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. The
        // adapter serves the final fragments list built above.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // The new adapter starts on page 0, so the tab state is set directly here rather than left
        // to the page listener.
        showRankPosition(0);
    }

    @Override
    public void onClassQuit() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshMine"));
        setResult(1);
        finish();
    }

    @Override
    public void showEmpty() {
        viewpager.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    }
}
