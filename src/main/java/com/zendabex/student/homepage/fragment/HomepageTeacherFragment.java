/*
 * Teacher home screen that loads one homepage response and spreads it over a banner carousel, a
 * level, coin and avatar header, a list of shown works, and a chain of pop-up dialogs. initData is
 * the hub. It runs on first view setup, on pull-to-refresh, from refresh(), and after the
 * permission request ends, and each time it first checks the location permission gate. A Handler
 * advances the banner every five seconds; it starts when the fragment is shown again and stops
 * when it is hidden or destroyed. The unread-message red dot is re-queried on onResume and on each
 * "refreshMessageNum" broadcast.
 */
package com.zendabex.student.homepage.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.RNActivity;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.FamilyAccountDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.LevelUpDialog;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.message.MessageActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.homepage.adapter.BannerPagerAdapter;
import com.zendabex.student.homepage.adapter.ScaleAlphaPageTransformer;
import com.zendabex.student.homepage.adapter.ShowListAdapter;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.homepage.bean.HomepageInfoBean;
import com.zendabex.student.homepage.bean.MessageCountBean;
import com.zendabex.student.login.SetPasswordActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.ExpView;
import com.zendabex.student.ui.HomepageIndicator;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LocationUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NoticeUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zhy.autolayout.utils.AutoUtils;

import app.avatar.AvatarDecorHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomepageTeacherFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private NestedScrollView scrollView;

    private ImageView homepage_photo;
    private ImageView avatarDecorView;
    private TextView homepage_nickname, homepage_star,exp_num;
    private ExpView homepage_expview;
    private ImageView red_point;

    private ViewPager banner;
    private BannerPagerAdapter bannerAdapter;
    private HomepageIndicator indicator;

    //布置作业 检查作业 管理班级
    private ImageView set_homework, check_homework, manage_class;
    //学生作品
    ListView show_listview;
    /**
     * Registered for "refreshHomepage" in onViewCreated and unregistered in onDestroy, so the same
     * instance must stay in this field between the two calls.
     */
    private BaseFragment.FragmentRefreshReceiver receiver;

    /**
     * Replaced on each successful load together with showAdapter; the list click handler indexes
     * this bean's show list, so the two must come from the same response.
     */
    HomepageBean homepageBean;

    //家庭账号弹窗
    FamilyAccountDialog dialog;
    GuideDialog guideDialog;

    ShowListAdapter showAdapter;

    /**
     * Updated only when the response carries a non-empty avatar; an empty one keeps the previous
     * value.
     */
    String avatar;

    public HomepageTeacherFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_homepage_teacher, null);

        AutoUtils.auto(view);

        // Reset for every new view, so each view gets exactly one delayed notice check after its
        // first successful load without a password redirect.
        isFirstNotice = true;

        return view;
    }

    /**
     * initData returns without sending a request while this is true.
     */
    boolean isLoading;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both receivers live until onDestroy, which unregisters the same two instances.
        receiver = new BaseFragment.FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("refreshHomepage"));
        LocalBroadcastManager.getInstance(context).registerReceiver(messageNumReceiver, new IntentFilter("refreshMessageNum"));

        // initView also sends the first initData(true) and only then wires the listeners.
        initView(view);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return false;
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    protected void onRequestPermissionsEnd() {
        super.onRequestPermissionsEnd();
        initData(true);
    }

    private void getMessageCount(){
        // Result only drives red_point. The request shows no loading indicator and sends an empty
        // body.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/messages/count", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("获取消息数量返回:" + response);
                MessageCountBean bean = GsonUtils.fromJson(response,MessageCountBean.class);
                // The dot hides only when the body parses and the count is exactly 0. An
                // unparsable body or a missing result shows it, and a failed request leaves it
                // unchanged.
                if (bean != null && bean.getResult() != null && bean.getResult().getMessageCnt() == 0){
                    red_point.setVisibility(View.GONE);
                }else {
                    red_point.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(ErrorResult result) {

            }
        });
    }

    private void initData(final boolean showLoading) {
        ConfigFileUtils config = ConfigFileUtils.getInstance(context, "location");
        // Loading is blocked only when a permission is missing and the stored "locationPersimmion"
        // flag is false. In that case the permission request runs instead, and
        // onRequestPermissionsEnd retries.
        if (!checkPermission() && !config.getBoolean("locationPersimmion", false)) {
            getPersimmions();
            return;
        }

        if (isLoading) return;

        // The stored mobile is sent as cu, or an empty string if none is stored. showLoading is
        // true for the first load and after permissions, and false for pull-to-refresh and
        // refresh().
        MyHttpUtils.requestGet(context, showLoading, Constants.BaseUrl + "/v4/page/main?cu=" + sp.getString("mobile", ""), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("获取首页返回:" + response);
                // Called on both success and failure, so the pull-to-refresh spinner always stops.
                smartRefreshLayout.finishRefresh();
                homepageBean = GsonUtils.fromJson(response, HomepageBean.class);

                // The carousel is rebuilt only when the server list is non-empty and its length
                // differs from the current one. A new list of the same length keeps the old
                // adapter and position.
                if (!homepageBean.getResult().getBanner().isEmpty() && (bannerDatas == null || bannerDatas.size() != homepageBean.getResult().getBanner().size())) {
                    HomepageInfoBean.HomepageInfoResult.Banner xunfeiBean = homepageBean.getResult().getBanner().get(0);

                    // When MyApplication.isXunfei(context) is true, the list is cut to its first
                    // entry with a fixed url, and the indicator is not bound to the pager below.
                    if (MyApplication.isXunfei(context)) {
                        homepageBean.getResult().getBanner().clear();
                        xunfeiBean.setUrl("iflytek");
                        homepageBean.getResult().getBanner().add(xunfeiBean);
                    }

                    bannerAdapter = new BannerPagerAdapter(context, homepageBean.getResult().getBanner());
                    bannerDatas = homepageBean.getResult().getBanner();
                    banner.setAdapter(bannerAdapter);

                    indicator.setMaxCount(bannerDatas.size());
                    indicator.setBackgroundIndicatorRes(R.mipmap.homepage_indicator_bg1);
                    indicator.setIndicatorRes(R.mipmap.homepage_indicator1);
                    indicator.setIndicatorWidth(AutoUtils.getPercentWidthSize(17));
                    indicator.setIndicatorHeight(AutoUtils.getPercentHeightSize(17));
                    indicator.setIndicatorPadding(AutoUtils.getPercentWidthSize(22));

                    if (!MyApplication.isXunfei(context)) {
                        indicator.setViewPager(banner);
                    }

                    // Largest multiple of the list size not above 500. For 3 banners, 500 % 3 = 2,
                    // giving 498. The size is non-zero here because the branch requires a
                    // non-empty list.
                    bannerFirstPosition = 500 - 500 % homepageBean.getResult().getBanner().size();
                    banner.setCurrentItem(bannerFirstPosition);
                }

                // The header fields are refreshed on every load, unlike the banner.
                exp_num.setText("Lv."+ homepageBean.getResult().getUser().getLevel());
                homepage_expview.setExp(homepageBean.getResult().getUser().getPercent());
                homepage_expview.setLevel(homepageBean.getResult().getUser().getLevel());
                homepage_star.setText(homepageBean.getResult().getUser().getCoin()+"");

                homepage_nickname.setText(homepageBean.getResult().getUser().getNickname(),TextView.BufferType.SPANNABLE);

                // An empty avatar leaves the previous image and value in place.
                if (!TextUtils.isEmpty(homepageBean.getResult().getUser().getAvatar())) {
                    MyBitmapUtils.display(homepage_photo, homepageBean.getResult().getUser().getAvatar());
                    avatar = homepageBean.getResult().getUser().getAvatar();
                }
                // Frame id is resolved and cached before display.
                saveAvatarDecor(homepageBean.getResult().getUser().getFrame());

                // A new adapter is built on each load, so the list always shows this response's
                // show entries.
                showAdapter = new ShowListAdapter(context, homepageBean.getResult().getShow(), R.layout.item_show);
                show_listview.setAdapter(showAdapter);

                //标签有无
                if (sp.getStringSet("tags", null) == null) {
                    // Built only when no "tags" set is stored. The teacher flag wins; otherwise a
                    // paid course count of 0 gives the unpaid tag. Debug builds add "dev".
                    Set<String> hashSet = new HashSet<>();
                    if (sp.getBoolean("isTeacher", false)) {
                        hashSet.add("老师");
                    } else {
                        if (homepageBean.getResult().getCourse().getPaidCourseCount() == 0) {
                            hashSet.add("未付费学生");
                        } else {
                            hashSet.add("付费学生");
                        }
                    }
                    if (LogUtils.isDebug) hashSet.add("dev");

                }

                //无定位
                if (!LocationUtils.isLocationed(context)) {
                    // Location is set only if none has been recorded yet.
                    LocationUtils.setLocation(context);
                }

                //家庭账号弹窗相关
                final ConfigFileUtils configFileUtils = new ConfigFileUtils(context, "family_account");

                // && binds tighter than ||, so this is (link not popped and stored "3.1.0" flag
                // true) or the fragment is hidden. In that case only the level-up dialog may
                // appear; otherwise the family account dialog comes first.
                if (!homepageBean.getResult().isLinkIsPop() && configFileUtils.getBoolean("3.1.0", false) || isHidden()) {
                    // "needLevelUp" is cleared in the dismiss listener, so the dialog appears once
                    // per flag set.
                    if (sp.getBoolean("needLevelUp", false)) {
                        final LevelUpDialog levelUpDialog = new LevelUpDialog(context, homepageBean.getResult().getUser().getLevel());
                        levelUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sp.edit().putBoolean("needLevelUp", false).apply();
                            }
                        });
                        levelUpDialog.show();
                    }
                } else {
                    // A new dialog is made if none exists yet, or if the old one is closed and the
                    // host activity is still alive.
                    if (dialog == null || (!dialog.isShowing() && getActivity() != null && !getActivity().isFinishing())) {
                        // Tells the dialog whether the user has any paid course.
                        dialog = new FamilyAccountDialog(context, (homepageBean.getResult().getCourse().getPaidCourseCount() != 0));
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface d) {
                                // Marks the family dialog as seen under the "3.1.0" key, which the
                                // branch condition above reads.
                                configFileUtils.edit().putBoolean("3.1.0", true);

                                // Reports the popup to the server. Neither outcome is handled.
                                MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/page/pop", "", new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String response) {

                                    }

                                    @Override
                                    public void onFail(ErrorResult result) {

                                    }
                                });

                                // The level-up dialog waits for the family dialog to close, so the
                                // two never appear together.
                                if (sp.getBoolean("needLevelUp", false)) {
                                    final LevelUpDialog levelUpDialog = new LevelUpDialog(context, homepageBean.getResult().getUser().getLevel());
                                    levelUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            sp.edit().putBoolean("needLevelUp", false).apply();
                                        }
                                    });
                                    levelUpDialog.show();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                //未设置密码时跳转设置密码
                if (homepageBean.getResult().getStatus() != null && !homepageBean.getResult().getStatus().isPassword()) {
                    // A missing status skips this redirect. When the password is unset, the notice
                    // dialogs below are not scheduled at all.
                    Intent intent = new Intent(context, SetPasswordActivity.class);
                    intent.putExtra("title", "setPassword");
                    intent.putExtra("isHomepage", true);
                    startActivity(intent);
                } else {
                    if (isFirstNotice) {
                        // Delayed by one second. The flag is cleared inside the runnable, so only
                        // the first load of this view checks notices.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isFirstNotice = false;

                                NoticeUtils.getInstance().checkNotice(context);
                            }
                        },1000);
                    }

                    //延时一秒弹出窗口
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the notice check, the activity dialog is scheduled after
                            // every successful load that is not redirected.
                            NoticeUtils.getInstance().showActivityDialog(context);
                        }
                    },1000);
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // The server error is reported with the network failure text as fallback.
                smartRefreshLayout.finishRefresh();
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * Looks up views, sets up the carousel, fires the first load and then attaches listeners.
     */
    private void initView(View view) {
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);

        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);

        homepage_photo = (ImageView) view.findViewById(R.id.homepage_photo);
        avatarDecorView = view.findViewById(R.id.avatarDecorView);

        homepage_nickname = (TextView) view.findViewById(R.id.homepage_nickname);
        homepage_expview = (ExpView) view.findViewById(R.id.homepage_expview);
        homepage_star = (TextView) view.findViewById(R.id.homepage_star);
        exp_num = view.findViewById(R.id.homepage_exp_num);
        red_point = (ImageView) view.findViewById(R.id.red_point);

        banner = (ViewPager) view.findViewById(R.id.banner);
        indicator = (HomepageIndicator) view.findViewById(R.id.indicator);

        show_listview = (ListView) view.findViewById(R.id.show_listview);

        set_homework = (ImageView) view.findViewById(R.id.set_homework);
        check_homework = (ImageView) view.findViewById(R.id.check_homework);
        manage_class = (ImageView) view.findViewById(R.id.manage_class);

        show_listview.setFocusable(false);

        // Three pages stay alive on each side, and the page margin with the scale and alpha
        // transformer shows neighbouring banners around the current one.
        banner.setOffscreenPageLimit(3);
        banner.setPageMargin(AutoUtils.getPercentWidthSize(45));
        banner.setPageTransformer(false, new ScaleAlphaPageTransformer());

        View rl2 = view.findViewById(R.id.rl2);
        // Scales the rl2 subtree the same way onCreateView scales the root.
        AutoUtils.auto((ViewGroup) rl2);

        View btnMessage = view.findViewById(R.id.btnMessage);
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), MessageActivity.class));
            }
        });

        initData(true);
        setListener();
    }

    private void setListener() {
        // Only pull-to-refresh is used; it reloads silently through initData(false).
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData(false);
            }
        });

        // All three buttons open RNActivity with the same stored token and userId, and differ only
        // in the module name.
        set_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RNActivity.class);
                intent.putExtra("token", sp.getString("token", ""));
                intent.putExtra("uid", sp.getString("userId", ""));
                intent.putExtra("module", "SetHomework");
                startActivity(intent);
            }
        });

        check_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RNActivity.class);
                intent.putExtra("token", sp.getString("token", ""));
                intent.putExtra("uid", sp.getString("userId", ""));
                intent.putExtra("module", "CheckHomework");
                startActivity(intent);
            }
        });

        manage_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RNActivity.class);
                intent.putExtra("token", sp.getString("token", ""));
                intent.putExtra("uid", sp.getString("userId", ""));
                intent.putExtra("module", "ManageClass");
                startActivity(intent);
            }
        });

        homepage_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        show_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records a homepage_click analytics event before opening the work.
                Map<String, Object> map = new HashMap<>();
                map.put("type", "dubber_dubbing");
                CollectorUtils.OnEvent(context, "homepage_click", map);

                Intent intent = new Intent(context, UserProductionDetailActivity.class);

                // The position indexes the show list of the current homepageBean, the same list
                // given to showAdapter.
                HomepageBean.Show showBean = homepageBean.getResult().getShow().get(position);

                intent.putExtra("dubbingId", showBean.getDubbingId());
                intent.putExtra("courseId", showBean.getCourseId());
                intent.putExtra("pageId", showBean.getPageId());
                intent.putExtra("page", showBean.getPage());
                intent.putExtra("userId", showBean.getUserId());
                intent.putExtra("share_image", showBean.getCourseImage());
                intent.putExtra("video_name_cn", showBean.getCourseName());
                startActivity(intent);
            }
        });
    }

    /**
     * Created with the fragment and shared by the banner loop and refresh(), so posts run on the
     * thread that built the fragment.
     */
    Handler handler = new Handler();
    /**
     * Auto-scroll step. It does nothing when MyApplication.isXunfei(context) is true, and it stops
     * rescheduling itself while bannerDatas is null.
     */
    Runnable bannerRunnable = new Runnable() {

        @Override
        public void run() {
            if (MyApplication.isXunfei(context)) return;
            if (bannerDatas != null) {
                // The item stays inside a window of multiples of the list size. For 3 banners, 50
                // - 2 = 48 and 950 - 2 = 948, so items 48 to 948 step forward by one. Anything
                // outside jumps back to bannerFirstPosition.
                if (banner.getCurrentItem() >= 50 - 50 % bannerDatas.size() && banner.getCurrentItem() <= 950 - 950 % bannerDatas.size()) {
                    banner.setCurrentItem(banner.getCurrentItem() + 1);
                } else {
                    banner.setCurrentItem(bannerFirstPosition);
                }
                // Reschedules itself every 5 seconds until callbacks are removed.
                handler.postDelayed(this, 5000L);
            }
        }
    };
    /**
     * Start item of the carousel, set in initData and used to reset the auto-scroll window.
     */
    int bannerFirstPosition;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Removing before posting keeps at most one pending auto-scroll step; without it, repeated
        // show events would start several chains.
        if (hidden) {
            handler.removeCallbacks(bannerRunnable);
        } else {
            handler.removeCallbacks(bannerRunnable);
            handler.postDelayed(bannerRunnable, 5000);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The load is posted to the handler, so it runs on a later pass of the handler's thread
        // instead of inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initData(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unread count is rechecked every time the fragment resumes.
        getMessageCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner loop and drops both receivers registered in onViewCreated.
        handler.removeCallbacks(bannerRunnable);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageNumReceiver);
    }

    /**
     * Null until the first non-empty banner list arrives. It decides whether the carousel is
     * rebuilt and whether auto-scroll keeps running.
     */
    List<HomepageInfoBean.HomepageInfoResult.Banner> bannerDatas;

    /**********************收到消息 切换红点小图标***************************/
    BroadcastReceiver messageNumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "refreshMessageNum" broadcast re-queries the count that drives the red dot.
            getMessageCount();
        }
    };

    @Override
    public void scrollToTop() {
        super.scrollToTop();

        // scrollView is null before initView runs, so the call is skipped then.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * True from onCreateView until the first delayed notice check runs.
     */
    private boolean isFirstNotice;

    private void saveAvatarDecor(String frame) {
        //保存当前使用的头像框
        String avatarDecorPath = AvatarDecorHelper.getAvatarDecorById(context, frame);
        // Only a resolved, non-empty path is saved, and visibility follows the saved value. An
        // unknown frame therefore keeps showing the last saved decor, and the decor is hidden only
        // if nothing was ever saved.
        if (!TextUtils.isEmpty(avatarDecorPath)) {
            // commit writes synchronously, so the getString calls just below see the new path.
            sp.edit().putString("user_avatar_frame", avatarDecorPath).commit();
        }
        //设置头像框的显示
        if (TextUtils.isEmpty(sp.getString("user_avatar_frame", ""))) {
            avatarDecorView.setVisibility(View.INVISIBLE);
        } else {
            avatarDecorView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(avatarDecorView, sp.getString("user_avatar_frame", ""));
        }
    }
}
