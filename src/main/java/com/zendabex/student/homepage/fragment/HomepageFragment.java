/*
 * Runs the student home screen: it loads one combined payload from the page/main endpoint and
 * fills the profile header, banner carousel, homework, course, dubbing, exam, school-show,
 * show-list and error-report cards from it. initData is the single loading path, reached from view
 * creation, pull-to-refresh, refresh(), retry() and the end of the permission flow, and an
 * isLoading flag stops those calls from overlapping. The parsed HomepageBean stays in a field, and
 * the click listeners built once in setListener read it again at tap time, so taps act on the
 * latest successful load. A main-looper Handler drives the five-second banner auto-advance and the
 * one-second delayed dialogs. Three local broadcast receivers are registered in onViewCreated and
 * removed in onDestroy, and several values (last viewed school-show date, pending level-up, avatar
 * frame) persist in SharedPreferences across loads.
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
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.EnvironmentSelectDialog;
import com.zendabex.student.dialog.FamilyAccountDialog;
import com.zendabex.student.dialog.LevelUpDialog;
import com.zendabex.student.dubbing.UserHomepageActivity;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.exam.ExamListActivity;
import com.zendabex.student.exam.ExamResultOverviewActivity;
import com.zendabex.student.exam.ExamStatusActivity;
import com.zendabex.student.exam.ExamSummarizeActivity;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.flawsweeper.FlawSweeperReportActivity;
import com.zendabex.student.homepage.ClassInfoActivity;
import com.zendabex.student.homepage.CoursesActivity;
import com.zendabex.student.homepage.HomeworkActivity;
import com.zendabex.student.homepage.JoinClassActivity;
import com.zendabex.student.message.MessageActivity;
import com.zendabex.student.homepage.MyApplyActivity;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.SchoolShowActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.homepage.adapter.BannerPagerAdapter;
import com.zendabex.student.homepage.adapter.HomepageInfoAdapter;
import com.zendabex.student.homepage.adapter.ExamInfoAdapter;
import com.zendabex.student.homepage.adapter.HomeworkAdapter3;
import com.zendabex.student.homepage.adapter.ScaleAlphaPageTransformer;
import com.zendabex.student.homepage.adapter.ShowAdapter;
import com.zendabex.student.homepage.adapter.ShowListAdapter;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.CourseHistory;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.HomepageBean;
import com.zendabex.student.homepage.bean.HomepageInfoBean;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.homepage.bean.MessageCountBean;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.login.SetPasswordActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.ChapterSelectionActivity;
import com.zendabex.student.ui.ExpView;
import com.zendabex.student.ui.HomepageIndicator;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.CourseHistoryUtils;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LocationUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NoticeUtils;
import com.zendabex.student.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.autolayout.utils.AutoUtils;

import app.avatar.AvatarDecorHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Home tab fragment. Every view field is looked up in onViewCreated, so all of them are null
 * before that, and the data-driven fields (homepageBean, bannerDatas, courseHistory, errorReport,
 * bannerFirstPosition) are only set once a page load succeeds.
 */
public class HomepageFragment extends BaseFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView homepage_photo;
    private ImageView avatarDecorView;
    private JSONObject avatarDecorMapJson;
    private ImageView red_point;
    private TextView homepage_nickname;
    private TextView homepage_star;
    private TextView exp_num;
    private ExpView homepage_expview;
    private ViewGroup exam;
    private TextView exam_num;
    private TextView exam_more;
    private ListView exam_listview;
    /**
     * Rebuilt on each successful load that reports at least one exam, from that load's exam list.
     */
    private ExamInfoAdapter examAdapter;
    private ViewGroup homework;
    private ViewGroup no_class;
    private ViewGroup has_class;
    private TextView homework_num;
    private TextView homework_more;
    private TextView join_class;

    ViewGroup mycourse;
    ViewGroup has_course;
    ViewGroup no_course;
    TextView goto_study;
    ViewGroup course_rl;
    ImageView course_avatar;
    TextView course_name;
    TextView course_more;
    private TextView report_num;
    private ViewGroup myreport;
    ViewGroup dubbing;
    ListView dubbing_listview;
    ViewGroup has_dubbing, no_dubbing;
    TextView dubbing_more, goto_dubbing, no_dubbing_text;
    ViewGroup school_show;
    TextView school_show_new, school_show_more;
    ListView show_listview, school_show_listview;

    private ViewPager banner;
    private HomepageIndicator indicator;
    /**
     * Banner list from the last successful load; bannerRunnable uses its size to compute the
     * auto-scroll window, and a null or empty list stops the auto-scroll chain.
     */
    List<HomepageInfoBean.HomepageInfoResult.Banner> bannerDatas;
    private ListView homework_listview;
    private NestedScrollView scrollView;
    /**
     * Last parsed page payload. Once a load succeeds it stays non-null, so a later failed refresh
     * keeps the old cards on screen instead of showing the network error view, and every card
     * click listener reads its items from here.
     */
    HomepageBean homepageBean;
    /**
     * True while a page request is in flight; initData returns at once while it is set. It is
     * cleared on request failure, on a parse failure, and after the cards are filled in onSuccess.
     */
    boolean isLoading;
    HomepageInfoAdapter dubbingAdapter;
    HomeworkAdapter3 homeworkAdapter;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Bound to the main looper so the banner runnable, the refresh post and the family account
     * dialog all touch views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ViewGroup rl2, show;
    /**
     * The locally saved course the user last studied, if any. Each successful load resets it to
     * null first, so when no history is found the has_course tap falls back to the server's course
     * rather than a stale one.
     */
    CourseHistory courseHistory;
    /**
     * Number of quick taps counted on the hidden debug control; together with clickTime it detects
     * five taps, each under one second after the previous one.
     */
    int clickCount;
    ShowAdapter schoolShowAdapter;
    ShowListAdapter showAdapter;

    /**
     * Time of the last counted debug tap, in milliseconds from System.currentTimeMillis.
     */
    long clickTime;
    /**
     * Both are FragmentRefreshReceiver instances; onViewCreated registers them for the
     * refreshHomepage and refreshOnActivation actions and onDestroy unregisters them.
     */
    FragmentRefreshReceiver receiver, onActivationReceiver;
    /**
     * Error report count from the last load; it decides whether the report card shows, fills its
     * badge and is passed to the report screen on tap.
     */
    private int errorReport;
    /**
     * Returns true only when both fine and coarse location are granted. Below API 23 runtime
     * permissions do not exist, so the method returns true without checking anything.
     */
    @TargetApi(23)
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any local refreshMessageNum broadcast re-queries the unread message count and updates the
     * red dot.
     */
    BroadcastReceiver messageNumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMessageCount();
        }
    };

    /**
     * Requests the unread count without a loading indicator. The red dot is hidden only when the
     * response parses, has a result and the count is exactly 0; a parse failure or a missing
     * result shows the dot, and a failed request leaves the dot as it was.
     */
    private void getMessageCount() {
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/messages/count", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取消息数量返回:" + result);
                MessageCountBean messageCountBean = GsonUtils.fromJson(result, MessageCountBean.class);
                if (messageCountBean != null && messageCountBean.getResult() != null && messageCountBean.getResult().getMessageCnt() == 0) {
                    red_point.setVisibility(View.GONE);
                } else {
                    red_point.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(ErrorResult error) {

            }
        });
    }
    /**
     * Loads the homepage payload and fills every card. Location permission is settled first: when
     * either location permission is missing and the stored locationPersimmion flag is false, the
     * permission flow starts and nothing loads until onRequestPermissionsEnd calls back here.
     * showLoading is handed to the request, so pull-to-refresh and refresh() load without a
     * blocking indicator while the first load and retry() show one.
     */
    private void initData(boolean showLoading) {
        ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/location");
        if (!checkPermission() && !configFileUtils.getBoolean("locationPersimmion", false)) {
            getPersimmions();
            return;
        }
        // Drops the call while an earlier request is still pending, so a pull-to-refresh during
        // the first load does not start a second request or rebuild the cards twice.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The stored mobile number is sent as the cu query parameter; an empty value is sent when
        // none is stored.
        MyHttpUtils.requestGet(context,showLoading, Constants.BaseUrl + "/v4/page/main?cu=" + sp.getString("mobile", ""), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取首页返回:" + result);
                hideNetworkError();
                courseHistory = null;
                // The pull-to-refresh spinner is stopped before parsing, so it also stops when
                // parsing then fails.
                smartRefreshLayout.finishRefresh();
                homepageBean = GsonUtils.fromJson(result, HomepageBean.class);
                // A parse failure shows the error view and clears isLoading before returning;
                // without that reset every later initData call would be dropped.
                if (homepageBean == null) {
                    LogUtils.e("result is null or json parse error");
                    ToastUtils.show(context, "数据解析错误");
                    showNetworkError();
                    isLoading = false;
                    return;
                }
                // commit() writes synchronously, so any reader of receive_weekly_report sees the
                // new value as soon as this line returns.
                sp.edit().putInt("receive_weekly_report", homepageBean.getResult().getReceive_weekly_report()).commit();
                bannerDatas = homepageBean.getResult().getBanner();
                // Banner setup runs only for a non-empty list, so a load without banners keeps the
                // previous adapter, indicator and position.
                if (bannerDatas != null && !bannerDatas.isEmpty()) {
                    HomepageInfoBean.HomepageInfoResult.Banner firstBanner = bannerDatas.get(0);
                    // For the isXunfei build the banner list is cut down to its first entry with
                    // its url replaced by the literal "iflytek". firstBanner is taken before the
                    // clear so it survives it. The indicator is then hidden instead of bound, and
                    // bannerRunnable returns early, so this carousel never auto-advances.
                    if (MyApplication.isXunfei(context)) {
                        homepageBean.getResult().getBanner().clear();
                        firstBanner.setUrl("iflytek");
                        homepageBean.getResult().getBanner().add(firstBanner);
                    }
                    bannerAdapter = new BannerPagerAdapter(context, homepageBean.getResult().getBanner());
                    banner.setAdapter(bannerAdapter);
                    // Indicator dot size and spacing go through AutoUtils so they scale with the
                    // percentage-based layout like the rest of the screen.
                    indicator.setMaxCount(bannerDatas.size());
                    indicator.setBackgroundIndicatorRes(R.mipmap.homepage_indicator_bg1);
                    indicator.setIndicatorRes(R.mipmap.homepage_indicator1);
                    indicator.setIndicatorWidth(AutoUtils.getPercentWidthSize(17));
                    indicator.setIndicatorHeight(AutoUtils.getPercentHeightSize(17));
                    indicator.setIndicatorPadding(AutoUtils.getPercentWidthSize(22));
                    if (!MyApplication.isXunfei(context)) indicator.setViewPager(banner);
                    else indicator.setVisibility(View.GONE);

                    // Starts the pager at the largest multiple of the banner count that is not
                    // above 500; with 3 banners, 500 % 3 = 2, so it starts at 498. bannerRunnable
                    // jumps back to this same position when the pager leaves its window.
                    bannerFirstPosition = 500 - (500 % homepageBean.getResult().getBanner().size());
                    // When this changes the page, the page listener fires onPageSelected, which
                    // arms the five-second auto-advance.
                    banner.setCurrentItem(bannerFirstPosition);
                }
                // Level and coin are cached in preferences as well as shown in the header, each
                // with a synchronous commit.
                sp.edit().putInt("cur_level", homepageBean.getResult().getUser().getLevel()).commit();
                sp.edit().putInt("cur_coin", homepageBean.getResult().getUser().getCoin()).commit();
                exp_num.setText("Lv." + homepageBean.getResult().getUser().getLevel());
                // ExpView receives both the progress percentage and the level; exp_num shows the
                // level as "Lv." followed by the number.
                homepage_expview.setExp(homepageBean.getResult().getUser().getPercent());
                homepage_expview.setLevel(homepageBean.getResult().getUser().getLevel());
                homepage_star.setText(homepageBean.getResult().getUser().getCoin() + "");
                homepage_nickname.setText(homepageBean.getResult().getUser().getNickname(), TextView.BufferType.SPANNABLE);
                // An empty avatar keeps the current image and leaves the avatar field unchanged
                // from the previous load.
                if (!TextUtils.isEmpty(homepageBean.getResult().getUser().getAvatar())) {
                    MyBitmapUtils.display(homepage_photo, homepageBean.getResult().getUser().getAvatar());
                    avatar = homepageBean.getResult().getUser().getAvatar();
                }
                // 保存头像框信息
                saveAvatarDecor(homepageBean.getResult().getUser().getFrame());
                // The homework card is made visible first; the joined-class branch may hide it
                // again when there is no action.
                homework.setVisibility(View.VISIBLE);
                if (homepageBean.getResult().getHomework().isJoinedGroup()) {
                    LogUtils.e("加入班级了");
                    has_class.setVisibility(View.VISIBLE);
                    no_class.setVisibility(View.INVISIBLE);
                    // Walks backwards and removes every entry above index 0, so at most the first
                    // action remains; with three actions, index 2 and then index 1 are removed.
                    // Going backwards keeps the lower indices valid while entries are removed.
                    for (int i = homepageBean.getResult().getHomework().getAction().size()-1;i>0;i--) {
                        homepageBean.getResult().getHomework().getAction().remove(i);
                    }
                    // An empty action list hides the whole homework card even though the user has
                    // joined a class.
                    if (homepageBean.getResult().getHomework().getAction().size() == 0) {
                        homework.setVisibility(View.GONE);
                    } else {
                        if (homepageBean.getResult().getHomework().getAction().size() > 1) {
                            homework.setBackgroundResource(R.mipmap.homepage_homework_2);
                            // The two card sizes are 837 and 475 percentage-height units, with 33
                            // units of side margin and 21 of top margin; the no-class branch below
                            // reuses the 475 size.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(837));
                            layoutParams.leftMargin = AutoUtils.getPercentWidthSize(33);
                            layoutParams.rightMargin = AutoUtils.getPercentWidthSize(33);
                            layoutParams.topMargin = AutoUtils.getPercentHeightSize(21);
                            homework.setLayoutParams(layoutParams);
                        } else {
                            homework.setBackgroundResource(R.mipmap.homepage_homework_1);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(475));
                            layoutParams.leftMargin = AutoUtils.getPercentWidthSize(33);
                            layoutParams.rightMargin = AutoUtils.getPercentWidthSize(33);
                            layoutParams.topMargin = AutoUtils.getPercentHeightSize(21);
                            homework.setLayoutParams(layoutParams);
                        }
                        // The adapter and the item click listener both work from the action list
                        // of homepageBean, so a tapped position maps to the row shown.
                        homeworkAdapter = new HomeworkAdapter3(context, homepageBean.getResult().getHomework().getAction(), R.layout.item_homepage_homework);
                        homework_listview.setAdapter(homeworkAdapter);
                        // Badge background and width follow the number of digits: above 99 uses
                        // the widest bubble (80 units) and the text "99+", 10 to 99 uses width 61,
                        // and 0 to 9 uses the round 40 by 40 bubble. A total of 42 gets the
                        // width-61 bubble and the text "42"; a total of 150 gets width 80 and
                        // "99+".
                        if (homepageBean.getResult().getHomework().getTotal() > 99) {
                            homework_num.setBackgroundResource(R.mipmap.reddot_bubble3);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AutoUtils.getPercentWidthSize(80), AutoUtils.getPercentHeightSize(40));
                            layoutParams.leftMargin = AutoUtils.getPercentWidthSize(260);
                            layoutParams.gravity = Gravity.CENTER;
                            homework_num.setLayoutParams(layoutParams);
                        } else if (homepageBean.getResult().getHomework().getTotal() > 9) {
                            homework_num.setBackgroundResource(R.mipmap.reddot_bubble2);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AutoUtils.getPercentWidthSize(61), AutoUtils.getPercentHeightSize(40));
                            layoutParams.leftMargin = AutoUtils.getPercentWidthSize(260);
                            layoutParams.gravity = Gravity.CENTER;
                            homework_num.setLayoutParams(layoutParams);
                        } else {
                            homework_num.setBackgroundResource(R.mipmap.reddot_bubble1);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AutoUtils.getPercentWidthSize(40), AutoUtils.getPercentHeightSize(40));
                            layoutParams.leftMargin = AutoUtils.getPercentWidthSize(260);
                            layoutParams.gravity = Gravity.CENTER;
                            homework_num.setLayoutParams(layoutParams);
                        }
                        if (homepageBean.getResult().getHomework().getTotal() > 99) {
                            homework_num.setText("99+");
                        } else {
                            homework_num.setText(homepageBean.getResult().getHomework().getTotal() + "");
                        }
                    }
                } else {
                    // Without a class the card shows the join prompt at the short single-row size.
                    LogUtils.e("没有加入班级");
                    has_class.setVisibility(View.GONE);
                    no_class.setVisibility(View.VISIBLE);
                    homework.setBackgroundResource(R.mipmap.homepage_homework_1);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(475));
                    layoutParams.leftMargin = AutoUtils.getPercentWidthSize(33);
                    layoutParams.rightMargin = AutoUtils.getPercentWidthSize(33);
                    layoutParams.topMargin = AutoUtils.getPercentHeightSize(21);
                    homework.setLayoutParams(layoutParams);
                }
                // The course and dubbing cards are shown on every successful load; only their
                // inner states change.
                mycourse.setVisibility(View.VISIBLE);
                dubbing.setVisibility(View.VISIBLE);
                // With no paid course the no-course prompt shows and the empty dubbing view is
                // switched on; the dubbing branch below sets no_dubbing again from the dubbing
                // count, so that count decides its final state.
                if (homepageBean.getResult().getCourse().getPaidCourseCount() == 0) {
                    has_course.setVisibility(View.GONE);
                    no_course.setVisibility(View.VISIBLE);
                    no_dubbing.setVisibility(View.VISIBLE);
                } else {
                    // With a paid course the dubbing link and button are made fully active; the
                    // dubbing branch below can still hide dubbing_more when there is at most one
                    // work.
                    dubbing_more.setVisibility(View.VISIBLE);
                    goto_dubbing.setAlpha(1.0f);
                    has_course.setVisibility(View.VISIBLE);
                    no_course.setVisibility(View.GONE);
                    LogUtils.e("homepage userId:" + sp.getString("userId", ""));
                    // Saved history for the current user id takes precedence over the server's
                    // course, and it stays in courseHistory so the has_course tap opens the same
                    // course shown here.
                    if (CourseHistoryUtils.hasHistory(context, sp.getString("userId", ""))) {
                        courseHistory = CourseHistoryUtils.getHistory(context, sp.getString("userId", ""));
                        MyBitmapUtils.display(course_avatar, courseHistory.getCourseImage());
                        course_name.setText("Hi，" + homepageBean.getResult().getUser().getNickname() + "，你正在学习" + courseHistory.getCourseName());
                    } else {
                        MyBitmapUtils.display(course_avatar, homepageBean.getResult().getCourse().getCourseInfo().getCourseImage());
                        course_name.setText(homepageBean.getResult().getCourse().getCourseInfo().getCourseName());
                    }

                }
                // A count of 0 switches to the empty state with its prompt text, and the list
                // adapter from an earlier load is left in place but hidden.
                if (homepageBean.getResult().getDubbing().getCount() == 0) {
                    has_dubbing.setVisibility(View.GONE);
                    no_dubbing.setVisibility(View.VISIBLE);
                    no_dubbing_text.setText("您暂无配音作品\n快去体验好玩有趣的配音吧！");
                } else {
                    // Two or more works use the tall two-row card (837 units); a single work uses
                    // the short card (474 units).
                    if (homepageBean.getResult().getDubbing().getInfo().size() > 1) {
                        dubbing.setBackgroundResource(R.mipmap.homepage_dubbing_2);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(837));
                        layoutParams.leftMargin = AutoUtils.getPercentWidthSize(33);
                        layoutParams.rightMargin = AutoUtils.getPercentWidthSize(33);
                        layoutParams.topMargin = AutoUtils.getPercentHeightSize(21);
                        dubbing.setLayoutParams(layoutParams);
                    } else {
                        dubbing.setBackgroundResource(R.mipmap.homepage_dubbing_1);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(474));
                        layoutParams.leftMargin = AutoUtils.getPercentWidthSize(33);
                        layoutParams.rightMargin = AutoUtils.getPercentWidthSize(33);
                        layoutParams.topMargin = AutoUtils.getPercentHeightSize(21);
                        dubbing.setLayoutParams(layoutParams);
                    }
                    has_dubbing.setVisibility(View.VISIBLE);
                    no_dubbing.setVisibility(View.GONE);
                    dubbingAdapter = new HomepageInfoAdapter(context, homepageBean.getResult().getDubbing().getInfo(), R.layout.item_homepage_dubbing);
                    dubbing_listview.setAdapter(dubbingAdapter);
                    // The "more" link shows only when the user has more than one dubbing work;
                    // INVISIBLE keeps its space in the row.
                    if (homepageBean.getResult().getDubbing().getCount() > 1) {
                        dubbing_more.setVisibility(View.VISIBLE);
                    } else {
                        dubbing_more.setVisibility(View.INVISIBLE);
                    }
                }
                // When the payload has no exam section the exam card's visibility is left as the
                // previous load set it.
                if (homepageBean.getResult().getExam() != null) {
                    if (homepageBean.getResult().getExam().getExamCnt() > 0) {
                        exam.setVisibility(View.VISIBLE);
                        exam_num.setText(homepageBean.getResult().getExam().getExamCnt()+"");
                        examAdapter = new ExamInfoAdapter(context, homepageBean.getResult().getExam().getExamList(), R.layout.item_homepage_exam);
                        exam_listview.setAdapter(examAdapter);
                        // Both exam listeners are set again on every load that has exams,
                        // replacing the previous ones.
                        exam_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ExamListActivity.class);
                                startActivity(intent);
                            }
                        });
                        exam_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Each exam tap first asks the server for that exam's live status
                                // and chooses the screen from the answer; the exam id comes from
                                // homepageBean at tap time, not from the adapter.
                                MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/exam/status?eid=" + homepageBean.getResult().getExam().getExamList().get(position).getExamId(), "", new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        LogUtils.e("获取考试状态返回:" + result);
                                        ExamStatusBean examStatusBean = GsonUtils.fromJson(result, ExamStatusBean.class);
                                        // The server can refuse entry; its message is shown as a
                                        // toast and no screen opens.
                                        if (!examStatusBean.getResult().isCanJump()) {
                                            ToastUtils.show(context, examStatusBean.getResult().getMsg());
                                            return;
                                        }
                                        // When the exam has ended or been finished: both true
                                        // opens the result overview; ended but not finished, with
                                        // a locally cached file named from the user id followed by
                                        // the exam id and ".json", opens the summary in ended
                                        // mode; any other combination opens the status screen with
                                        // the finished flag.
                                        if (examStatusBean.getResult().isEnd() || examStatusBean.getResult().isFinished()) {
                                            if (examStatusBean.getResult().isFinished() && examStatusBean.getResult().isEnd()) {
                                                Intent intent = new Intent(context, ExamResultOverviewActivity.class);
                                                intent.putExtra("examId", homepageBean.getResult().getExam().getExamList().get(position).getExamId());
                                                intent.putExtra("courseNameEn", homepageBean.getResult().getExam().getExamList().get(position).getCourseNameEn());
                                                startActivity(intent);
                                            } else if (examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished()
                                                    && FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + homepageBean.getResult().getExam().getExamList().get(position).getExamId() + ".json")) {
                                                Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                                intent.putExtra("examId", homepageBean.getResult().getExam().getExamList().get(position).getExamId());
                                                intent.putExtra("courseName", homepageBean.getResult().getExam().getExamList().get(position).getCourseName());
                                                intent.putExtra("courseNameEn", homepageBean.getResult().getExam().getExamList().get(position).getCourseNameEn());
                                                intent.putExtra("remainTime", homepageBean.getResult().getExam().getExamList().get(position).getRemain_time());
                                                intent.putExtra("endTime", homepageBean.getResult().getExam().getExamList().get(position).getEndTime());
                                                intent.putExtra("isEnd", true);
                                                intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(context, ExamStatusActivity.class);
                                                intent.putExtra("endTime", homepageBean.getResult().getExam().getExamList().get(position).getEndTime());
                                                intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                                startActivity(intent);
                                            }


                                        } else {
                                            // Neither ended nor finished: the summary screen opens
                                            // with the remaining time, end time and the server's
                                            // end timestamp, without the isEnd extra.
                                            Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                            intent.putExtra("examId", homepageBean.getResult().getExam().getExamList().get(position).getExamId());
                                            intent.putExtra("courseName", homepageBean.getResult().getExam().getExamList().get(position).getCourseName());
                                            intent.putExtra("courseNameEn", homepageBean.getResult().getExam().getExamList().get(position).getCourseNameEn());
                                            intent.putExtra("remainTime", homepageBean.getResult().getExam().getExamList().get(position).getRemain_time());
                                            intent.putExtra("endTime", homepageBean.getResult().getExam().getExamList().get(position).getEndTime());
                                            intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onFail(ErrorResult error) {
                                        MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                                    }
                                });
                            }
                        });
                    } else {
                        exam.setVisibility(View.GONE);
                    }
                }
                // The school-show card appears only when the payload has at least one school show;
                // the first entry is treated as the newest.
                if (homepageBean.getResult().getSchoolShow() != null && homepageBean.getResult().getSchoolShow().size() > 0) {
                    school_show.setVisibility(View.VISIBLE);
                    String lastViewDate = homepageBean.getResult().getSchoolShow().get(0).getCreatedAt();
                    // Without a stored value, a fixed early default is used, so before any tap the
                    // newest show counts as new.
                    String date = sp.getString("lastViewSchoolShowDate", "1997/07/07 00:00");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    try {
                        // The stored date is parsed with the yyyy/MM/dd HH:mm pattern and
                        // createdAt through the Date(String) constructor; the new badge shows when
                        // the stored date is before the newest show's time.
                        boolean isNew = simpleDateFormat.parse(date).before(new Date(lastViewDate));
                        school_show_new.setVisibility(isNew ? View.VISIBLE : View.GONE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    schoolShowAdapter = new ShowAdapter(context, homepageBean.getResult().getSchoolShow(), R.layout.item_school_show);
                    school_show_listview.setAdapter(schoolShowAdapter);
                } else {
                    school_show.setVisibility(View.GONE);
                }
                // The show list is rebuilt on every load without an empty check, unlike the
                // school-show card.
                showAdapter = new ShowListAdapter(context, homepageBean.getResult().getShow(), R.layout.item_show);
                show_listview.setAdapter(showAdapter);
                errorReport = homepageBean.getResult().getErrorReport();
                // The report card shows only when the count is above 0; the count is also kept in
                // preferences.
                myreport.setVisibility(errorReport > 0 ? View.VISIBLE : View.GONE);
                report_num.setText(errorReport + "");
                sp.edit().putInt("errorReport", errorReport).commit();
                // isLoading is cleared here, before the follow-up steps, so a password redirect or
                // an open dialog does not block the next refresh.
                isLoading = false;
                // A status that reports no password sends the user to set one and returns,
                // skipping location, dialogs and notices for this load.
                if (homepageBean.getResult().getStatus() != null && !homepageBean.getResult().getStatus().isPassword()) {
                    Intent intent = new Intent(context, SetPasswordActivity.class);
                    intent.putExtra("title", "setPassword");
                    intent.putExtra("isHomepage", true);
                    startActivity(intent);

                    return;
                }

                if (sp.getStringSet("tags", null) == null) {
                    Set<String> tags = new HashSet<>();
                    if (sp.getBoolean("isTeacher", false)) {
                        tags.add("老师");
                    } else {
                        if (homepageBean.getResult().getCourse().getPaidCourseCount() == 0) {
                            tags.add("未付费学生");
                        } else {
                            tags.add("付费学生");
                        }
                    }
                    if (LogUtils.isDebug)
                        tags.add("dev");
                }

                // Location is requested only while LocationUtils reports that none has been
                // obtained yet.
                if (!LocationUtils.isLocationed(context)) {
                    LogUtils.e("获取定位");
                    LocationUtils.setLocation(context);
                }
                // The family_account config file holds the "3.1.0" flag, which the family account
                // dialog sets when it is dismissed.
                ConfigFileUtils configFileUtils = new ConfigFileUtils(context, "family_account");
                // The level-up dialog alone is shown when the server does not ask for the popup
                // and the flag is already set, or when the fragment is hidden. In every other case
                // the family account dialog is scheduled, and the level-up dialog waits for its
                // dismissal.
                if ((!homepageBean.getResult().isLinkIsPop() && configFileUtils.getBoolean("3.1.0", false)) || isHidden()) {
                    // The level-up dialog needs a pending needLevelUp flag and an activity that is
                    // not finishing.
                    if (sp.getBoolean("needLevelUp", false) && context != null && !context.isFinishing()) {
                        LevelUpDialog levelUpDialog = new LevelUpDialog(context, homepageBean.getResult().getUser().getLevel());
                        levelUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing needLevelUp on dismiss means each pending level-up is
                                // shown once.
                                sp.edit().putBoolean("needLevelUp", false).commit();
                            }
                        });
                        levelUpDialog.show();
                    }
                } else {
                    // After one second a new family account dialog is created only when none
                    // exists yet, or when the existing one is not showing and the activity is
                    // still alive, so repeated loads do not stack copies.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog == null || (!dialog.isShowing() && getActivity() != null && !getActivity().isFinishing())) {
                                // The second argument tells the dialog whether the user has any
                                // paid course.
                                dialog = new FamilyAccountDialog(context, homepageBean.getResult().getCourse().getPaidCourseCount() != 0);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Dismissal sets the local flag, reports to /v1/page/pop
                                        // with a POST whose result is ignored, and then shows a
                                        // pending level-up.
                                        configFileUtils.edit().putBoolean("3.1.0", true).commit();
                                        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/page/pop", "", new OnRequestListener<String>() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }

                                            @Override
                                            public void onFail(ErrorResult error) {

                                            }
                                        });
                                        if (sp.getBoolean("needLevelUp", false)) {
                                            LevelUpDialog levelUpDialog = new LevelUpDialog(context, homepageBean.getResult().getUser().getLevel());
                                            levelUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    sp.edit().putBoolean("needLevelUp", false).commit();
                                                }
                                            });
                                            levelUpDialog.show();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }, 1000);
                }

                // isFirstNotice is set in onCreateView and cleared when this delayed check runs,
                // so the notice check runs once per created view, not on every refresh.
                if (isFirstNotice) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFirstNotice = false;
                            NoticeUtils.getInstance().checkNotice(context);
                        }
                    }, 1000);
                }

                // The activity dialog check runs one second after each successful load that gets
                // past the password redirect.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoticeUtils.getInstance().showActivityDialog(context);
                    }
                }, 1000);
            }

            @Override
            public void onFail(ErrorResult error) {
                // The network error view appears only when nothing has loaded yet; with earlier
                // data the cards stay and only the error message is shown.
                if (homepageBean==null) {
                    showNetworkError();
                }
                smartRefreshLayout.finishRefresh();
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                // Clearing the flag lets pull-to-refresh or retry start a new request after a
                // failure.
                isLoading = false;
            }
        });
    }

    /**
     * 获取当前头像框
     */
    private void saveAvatarDecor(String frame) {
        // Looks the frame id up through AvatarDecorHelper and caches a non-empty result under
        // user_avatar_frame. An empty lookup keeps the frame cached earlier, so the last known
        // frame stays shown.
        String decorBase64 = AvatarDecorHelper.getAvatarDecorById(context, frame);
        if (!TextUtils.isEmpty(decorBase64)) {
            sp.edit().putString("user_avatar_frame", decorBase64).commit();
        }
        // INVISIBLE, not GONE, keeps the frame view's space so the header layout does not shift
        // when no frame is cached.
        if (TextUtils.isEmpty(sp.getString("user_avatar_frame", ""))) {
            avatarDecorView.setVisibility(View.INVISIBLE);
        } else {
            avatarDecorView.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(avatarDecorView, sp.getString("user_avatar_frame", ""));
        }
    }

    /**
     * Wires pull-to-refresh, the banner timer and every card tap once per view. The listeners read
     * homepageBean and courseHistory when tapped, so they follow whatever the latest load stored.
     */
    private void setListener() {
        // Only pull-down refresh is used; there is no paging on this screen.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Reloads without the loading dialog; both request callbacks finish the refresh
                // spinner.
                initData(false);
            }
        });
        banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, manual or automatic, removes the pending advance and posts a
                // new one, so a swipe postpones the next auto-advance and at most one advance is
                // pending.
                handler.removeCallbacks(bannerRunnable);
                handler.postDelayed(bannerRunnable, 5000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        join_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectorUtils.OnEvent(context, "join_class");
                GroupApiImpl groupApi = new GroupApiImpl();
                // Fetches the user's groups when the join link is tapped, and only the first group
                // in the result decides which screen opens.
                groupApi.getUserGroups(context, new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("获取班级信息返回:" + result);
                        if (MyHttpUtils.isSuccess(result)) {
                            GroupBean groupBean = GsonUtils.fromJson(result, GroupBean.class);
                            Intent intent;
                            // No group opens the join screen; an active first group opens its
                            // class info; a pending one opens the application screen with its
                            // invite code and apply time; any other status shows a toast and opens
                            // nothing.
                            if (groupBean.getResult().size() == 0) {
                                intent = new Intent(context, JoinClassActivity.class);

                            } else {
                                GroupBean.GroupInfo info = groupBean.getResult().get(0);
                                if ("active".equals(info.getStatus())) {
                                    intent = new Intent(context, ClassInfoActivity.class);
                                    intent.putExtra("groupId", info.getGroupId());
                                    intent.putExtra("groupAmount", info.getGroupAmount());
                                    intent.putExtra("teacherName", info.getTeacherName());
                                    intent.putExtra("orgName", info.getOrgName());
                                    intent.putExtra("groupName", info.getGroupName());

                                } else if ("pending".equals(info.getStatus())) {
                                    intent = new Intent(context, MyApplyActivity.class);
                                    intent.putExtra("orgName", info.getOrgName());
                                    intent.putExtra("groupName", info.getGroupName());
                                    intent.putExtra("class_code", info.getInviteCode());
                                    intent.putExtra("apply_time", info.getCreatedAt());
                                    intent.putExtra("groupId",info.getGroupId());
                                } else {
                                    ToastUtils.show(context,getString(R.string.not_join_class));
                                    return;
                                }
                            }
                            startActivity(intent);
                        } else {
                            // A response that MyHttpUtils does not count as success gets the same
                            // error toast as a failed request.
                            ToastUtils.show(context, getString(R.string.get_myclass_error));
                        }
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        ToastUtils.show(context, getString(R.string.get_myclass_error));
                    }
                });
            }
        });
        course_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card tap logs a homepage_click analytics event whose type names the card
                // before navigating.
                Map<String, Object> data = new HashMap<>();
                data.put("type", "course");
                CollectorUtils.OnEvent(context, "homepage_click", data);
                Intent intent = new Intent(context, CoursesActivity.class);
                // isMine true opens the user's own course list; the goto_study button below opens
                // the same screen with isMine false.
                intent.putExtra("isMine", true);
                startActivity(intent);
            }
        });
        goto_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectorUtils.OnEvent(context, "course_trial");

                Intent intent = new Intent(context, CoursesActivity.class);
                intent.putExtra("isMine", false);
                startActivity(intent);
            }
        });
        dubbing_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "my_dubbing");
                CollectorUtils.OnEvent(context, "homepage_click", data);
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("avatar", sp.getString("avatar", ""));
                intent.putExtra("nickname", sp.getString("nickname", ""));
                intent.putExtra("userId", sp.getString("userId", ""));
                startActivity(intent);
            }
        });
        has_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "course");
                CollectorUtils.OnEvent(context, "homepage_click", data);

                // Opens chapter selection at number 1, for the history course when one was found
                // on the last load, otherwise for the server's course.
                Intent intent = new Intent(context, ChapterSelectionActivity.class);
                intent.putExtra("number", 1);
                if (courseHistory != null) {
                    intent.putExtra("courseId", courseHistory.getCourseId());
                    intent.putExtra("collectionLevel", courseHistory.getCourseLevel());
                    intent.putExtra("video_name_cn", courseHistory.getCourseName());
                    intent.putExtra("video_name", courseHistory.getCourseNameEn());
                } else {
                    intent.putExtra("courseId", homepageBean.getResult().getCourse().getCourseInfo().getCourseId());
                    intent.putExtra("video_name_cn", homepageBean.getResult().getCourse().getCourseInfo().getCourseName());
                    intent.putExtra("video_name", homepageBean.getResult().getCourse().getCourseInfo().getCourseNameEn());
                    // The server's course level label maps to collectionLevel: "高级" gives 1, "中级"
                    // gives 2, and any other label gives 0; a course labelled 中级 opens with
                    // collectionLevel 2.
                    if (homepageBean.getResult().getCourse().getCourseInfo().getCourseLevel().equals("高级")) {
                        intent.putExtra("collectionLevel", 1);
                    } else if (homepageBean.getResult().getCourse().getCourseInfo().getCourseLevel().equals("中级")) {
                        intent.putExtra("collectionLevel", 2);
                    } else {
                        intent.putExtra("collectionLevel", 0);
                    }
                }
                startActivity(intent);
            }
        });
        homework_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeworkActivity.class);
                startActivity(intent);
            }
        });
        homework_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "homework");
                CollectorUtils.OnEvent(context, "homepage_click", data);
                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                // The tapped position indexes the action list of homepageBean, which the last load
                // trimmed to its first entry.
                intent.putExtra("taskBlockId", homepageBean.getResult().getHomework().getAction().get(position).getAction().getTaskBlockId());
                intent.putExtra("createAt", homepageBean.getResult().getHomework().getAction().get(position).getCreatedAt());
                intent.putExtra("subtitle", homepageBean.getResult().getHomework().getAction().get(position).getSubtitle());
                intent.putExtra("remain_time", homepageBean.getResult().getHomework().getAction().get(position).getRemain_time());
                startActivity(intent);
            }
        });
        show_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "dubber_dubbing");
                CollectorUtils.OnEvent(context, "homepage_click", data);
                Intent intent = new Intent(context, UserProductionDetailActivity.class);
                // School-wide show items open the production screen with the work's own author id
                // and source school_dubbing.
                HomepageBean.Show show = homepageBean.getResult().getShow().get(position);
                intent.putExtra("dubbingId", show.getDubbingId());
                intent.putExtra("courseId", show.getCourseId());
                intent.putExtra("pageId", show.getPageId());
                intent.putExtra("page", show.getPage());
                intent.putExtra("userId", show.getUserId());
                intent.putExtra("share_image", show.getCourseImage());
                intent.putExtra("video_name_cn", show.getCourseName());
                intent.putExtra("source", "school_dubbing");
                startActivity(intent);
            }
        });
        dubbing_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "my_dubbing");
                CollectorUtils.OnEvent(context, "homepage_click", data);
                Intent intent = new Intent(context, UserProductionDetailActivity.class);
                intent.putExtra("dubbingId", homepageBean.getResult().getDubbing().getInfo().get(position).getDubbingId());
                intent.putExtra("courseId", homepageBean.getResult().getDubbing().getInfo().get(position).getCourseId());
                intent.putExtra("pageId", homepageBean.getResult().getDubbing().getInfo().get(position).getPageId());
                intent.putExtra("page", homepageBean.getResult().getDubbing().getInfo().get(position).getPage());
                // The user's own works pass the stored user id rather than an id from the item.
                intent.putExtra("userId", sp.getString("userId", ""));
                intent.putExtra("share_image", homepageBean.getResult().getDubbing().getInfo().get(position).getCourseImage());
                intent.putExtra("video_name_cn", homepageBean.getResult().getDubbing().getInfo().get(position).getCourseName());
                intent.putExtra("source", "dubbing_works");
                startActivity(intent);
            }
        });
        homepage_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // Request code 1 pairs with the check in onActivityResult, which applies an edited
                // nickname and avatar.
                startActivityForResult(intent, 1);
            }
        });
        goto_dubbing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewHomepageActivity.class);
                // Opens the main home activity with index 2.
                intent.putExtra("index", 2);
                startActivity(intent);
            }
        });
        school_show_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "school_dubbing");
                CollectorUtils.OnEvent(context, "homepage_click", data);
                // Any school-show tap stores the newest show's createdAt as the last viewed date
                // and hides the badge; on the next load the stored date is then not before the
                // newest show, so the badge stays hidden until a newer show arrives.
                if (homepageBean.getResult().getSchoolShow() != null && homepageBean.getResult().getSchoolShow().size() > 0) {
                    String lastViewDate = homepageBean.getResult().getSchoolShow().get(0).getCreatedAt();
                    sp.edit().putString("lastViewSchoolShowDate", lastViewDate).commit();
                    school_show_new.setVisibility(View.GONE);
                }
                Intent intent = new Intent(context, UserProductionDetailActivity.class);
                HomepageBean.Show show = homepageBean.getResult().getSchoolShow().get(position);
                intent.putExtra("dubbingId", show.getDubbingId());
                intent.putExtra("courseId", show.getCourseId());
                intent.putExtra("pageId", show.getPageId());
                intent.putExtra("page", show.getPage());
                intent.putExtra("userId", show.getUserId());
                intent.putExtra("share_image", show.getCourseImage());
                intent.putExtra("video_name_cn", show.getCourseName());
                intent.putExtra("source", "dubber_dubbing");
                startActivity(intent);
            }
        });
        school_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" link marks the school shows as seen the same way before opening the
                // full list.
                if (homepageBean.getResult().getSchoolShow() != null && homepageBean.getResult().getSchoolShow().size() > 0) {
                    String lastViewDate = homepageBean.getResult().getSchoolShow().get(0).getCreatedAt();
                    sp.edit().putString("lastViewSchoolShowDate", lastViewDate).commit();
                    school_show_new.setVisibility(View.GONE);
                }
                Intent intent = new Intent(context, SchoolShowActivity.class);
                startActivity(intent);
            }
        });
        myreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FlawSweeperReportActivity.class);
                // The report screen receives the count from the last load and home_card as the
                // click source.
                intent.putExtra("errorReport", errorReport);
                intent.putExtra("clickSource", "home_card");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receiver = new FragmentRefreshReceiver();
        onActivationReceiver = new FragmentRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageNumReceiver, new IntentFilter("refreshMessageNum"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("refreshHomepage"));
        LocalBroadcastManager.getInstance(context).registerReceiver(onActivationReceiver, new IntentFilter("refreshOnActivation"));
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        homepage_photo = (ImageView) view.findViewById(R.id.homepage_photo);
        avatarDecorView = view.findViewById(R.id.avatarDecorView);
        homepage_nickname = (TextView) view.findViewById(R.id.homepage_nickname);
        homepage_expview = (ExpView) view.findViewById(R.id.homepage_expview);
        homepage_star = (TextView) view.findViewById(R.id.homepage_star);
        exp_num = (TextView) view.findViewById(R.id.homepage_exp_num);
        red_point = (ImageView) view.findViewById(R.id.red_point);
        banner = (ViewPager) view.findViewById(R.id.banner);
        indicator = (HomepageIndicator) view.findViewById(R.id.indicator);

        view.findViewById(R.id.btnMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireContext is used here while other taps use the context field.
                startActivity(new Intent(requireContext(), MessageActivity.class));
            }
        });
        exam = (ViewGroup) view.findViewById(R.id.exam);
        exam_num = (TextView) view.findViewById(R.id.exam_num);
        exam_more = (TextView) view.findViewById(R.id.exam_more);
        exam_listview = (ListView) view.findViewById(R.id.exam_listview);
        homework = (ViewGroup) view.findViewById(R.id.homework);
        has_class = (ViewGroup) view.findViewById(R.id.has_class);
        no_class = (ViewGroup) view.findViewById(R.id.no_class);
        homework_num = (TextView) view.findViewById(R.id.homework_num);
        homework_more = (TextView) view.findViewById(R.id.homework_more);
        join_class = (TextView) view.findViewById(R.id.join_class);
        homework_listview = (ListView) view.findViewById(R.id.homework_listview);
        mycourse = (ViewGroup) view.findViewById(R.id.mycourse);
        has_course = (ViewGroup) view.findViewById(R.id.has_course);
        no_course = (ViewGroup) view.findViewById(R.id.no_course);
        goto_study = (TextView) view.findViewById(R.id.goto_study);
        course_avatar = (ImageView) view.findViewById(R.id.course_avatar);
        course_rl = (ViewGroup) view.findViewById(R.id.course_rl);
        course_name = (TextView) view.findViewById(R.id.course_name);
        course_more = (TextView) view.findViewById(R.id.course_more);
        myreport = (ViewGroup) view.findViewById(R.id.myreport);
        report_num = (TextView) view.findViewById(R.id.report_num);

        dubbing = (ViewGroup) view.findViewById(R.id.dubbing);
        has_dubbing = (ViewGroup) view.findViewById(R.id.has_dubbing);
        no_dubbing = (ViewGroup) view.findViewById(R.id.no_dubbing);
        dubbing_more = (TextView) view.findViewById(R.id.dubbing_more);
        goto_dubbing = (TextView) view.findViewById(R.id.goto_dubbing);
        no_dubbing_text = (TextView) view.findViewById(R.id.no_dubbing_text);
        dubbing_listview = (ListView) view.findViewById(R.id.dubbing_listview);
        show_listview = (ListView) view.findViewById(R.id.show_listview);
        rl2 = (ViewGroup) view.findViewById(R.id.rl2);
        // AutoUtils scales this subtree's sizes to the screen, as onCreateView does for the whole
        // layout.
        AutoUtils.auto(rl2);
        show = (ViewGroup) view.findViewById(R.id.show);
        // The lists inside the scroll view are made non-focusable so they do not take focus from
        // the scroll view.
        homework_listview.setFocusable(false);
        dubbing_listview.setFocusable(false);
        show_listview.setFocusable(false);

        school_show = (ViewGroup) view.findViewById(R.id.school_show);
        school_show_new = (TextView) view.findViewById(R.id.school_show_new);
        school_show_more = (TextView) view.findViewById(R.id.school_show_more);
        school_show_listview = (ListView) view.findViewById(R.id.school_show_listview);
        school_show_listview.setFocusable(false);

        // Three pages on each side stay alive, and the AutoUtils-scaled margin sets the gap
        // between neighbouring banners.
        banner.setOffscreenPageLimit(3);
        banner.setPageMargin(AutoUtils.getPercentWidthSize(45));
        banner.setPageTransformer(false, new ScaleAlphaPageTransformer());
        // The first load shows a loading indicator; the listeners are wired right after it is
        // started.
        initData(true);
        setListener();
        // 调试模式下快速连点切换服务器环境
        view.findViewById(R.id.change_baseurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside debug builds the hidden control ignores taps.
                if (!LogUtils.isDebug) {
                    return;
                }
                // Tracing five taps under a second apart: the first sets the count to 1, the next
                // three raise it to 4, and the fifth, seeing 4, resets it and opens the
                // environment dialog. A gap of a second or more starts counting again at 1.
                if (System.currentTimeMillis() - clickTime < 1000) {
                    if (clickCount == 4) {
                        clickCount = 0;
                        new EnvironmentSelectDialog(context).show();
                    } else {
                        clickCount++;
                        clickTime = System.currentTimeMillis();
                    }
                } else {
                    clickTime = System.currentTimeMillis();
                    clickCount = 1;
                }
            }
        });
    }

    /**
     * Start position chosen by initData; bannerRunnable jumps back here when the pager leaves its
     * window.
     */
    int bannerFirstPosition;
    /**
     * Advances the banner by one page every five seconds, jumping back to bannerFirstPosition when
     * the current item is outside the window. It reschedules itself only while banners exist, so
     * an empty list or the isXunfei check ends the chain until onPageSelected or onHiddenChanged
     * posts it again.
     */
    Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (MyApplication.isXunfei(context)) return;
            if (bannerDatas != null && !bannerDatas.isEmpty()) {
                // The window is [50 - 50 % n, 950 - 950 % n] for n banners; with 4 banners that is
                // 48 to 948, so item 949 jumps back to 500 and item 600 moves to 601.
                if (banner.getCurrentItem() < 50 - (50 % bannerDatas.size()) || banner.getCurrentItem() > 950 - (950 % bannerDatas.size())) {
                    banner.setCurrentItem(bannerFirstPosition);
                } else {
                    banner.setCurrentItem(banner.getCurrentItem() + 1);
                }
                handler.postDelayed(this, 5000);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then scaled by AutoUtils before the views are looked up.
        View view = View.inflate(context, R.layout.fragment_homepage, null);
        AutoUtils.auto(view);
        // Arms the one-time notice check for this view; initData's first successful load consumes
        // it.
        isFirstNotice = true;
        return view;
    }

    String avatar;
    private boolean isFirstNotice;

    @Override
    public void refresh() {
        // Posts the reload to the main handler, so it runs on the UI thread after the current
        // message finishes; isLoading still drops it if a load is pending.
        super.refresh();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initData(false);
            }
        });
    }

    @Override
    protected void retry() {
        // Reloads with the loading indicator; the error view shown by initData leads here.
        super.retry();
        initData(true);
    }

    @Override
    public void onResume() {
        // The unread count is refreshed each time the fragment resumes, in addition to the
        // refreshMessageNum broadcast.
        super.onResume();
        CollectorUtils.onFragmentResume("homepage");
        getMessageCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        CollectorUtils.onFragmentPause("homepage");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(bannerRunnable);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(onActivationReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageNumReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1 && data != null) {
            homepage_nickname.setText(data.getStringExtra("nickname"));
            if (!TextUtils.isEmpty(data.getStringExtra("avatar"))) {
                MyBitmapUtils.display(homepage_photo, data.getStringExtra("avatar"));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            handler.removeCallbacks(bannerRunnable);
        } else {
            handler.removeCallbacks(bannerRunnable);
            handler.postDelayed(bannerRunnable, 5000);
        }
    }

    /**
     * The family account dialog from the latest scheduled show; kept so a later load can check
     * whether it is still on screen before creating another.
     */
    FamilyAccountDialog dialog;

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    protected void onRequestPermissionsEnd() {
        super.onRequestPermissionsEnd();
        initData(true);
    }
}
