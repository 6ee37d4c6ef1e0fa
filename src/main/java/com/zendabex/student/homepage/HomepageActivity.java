/*
 * Runs the home screen: it shows the user's level, experience, coins, nickname, avatar and
 * unread-message count, plus a banner carousel, a list of class types, the most recent watched
 * video, and a left sliding menu. Each onResume asks HomepagePresenter to load the screen data,
 * and the presenter calls back through the HomepageView methods. showHomepageInfo fills both the
 * main screen and the menu, and stores the data as JSON in shared preferences so that an offline
 * start can draw the last known state. Playback history comes from the "video_history" config
 * store, or from the result the video screen sends back, and skipRefresh keeps these two sources
 * from overwriting each other. The banner auto-advance runs on a Handler that is started in
 * onResume and cancelled in onPause.
 */
package com.zendabex.student.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zendabex.student.R;
import com.zendabex.student.RNActivity;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.EnvironmentSelectDialog;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.dialog.HistoryDialog;
import com.zendabex.student.dialog.LevelUpDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dubbing.DubbingSelectStoryActivity;
import com.zendabex.student.homepage.adapter.BannerPageTransformer;
import com.zendabex.student.homepage.adapter.BannerPagerAdapter;
import com.zendabex.student.homepage.adapter.ClassTypeAdapter;
import com.zendabex.student.homepage.bean.GroupBean;
import com.zendabex.student.homepage.bean.HistoryBean;
import com.zendabex.student.homepage.bean.HomepageInfoBean;
import com.zendabex.student.homepage.model.ClassInfoModel;
import com.zendabex.student.homepage.model.ClassInfoModelImpl;
import com.zendabex.student.homepage.presenter.HomepagePresenter;
import com.zendabex.student.homepage.view.HomepageView;
import com.zendabex.student.login.ForgetPasswordActivity;
import com.zendabex.student.message.MessageActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.ExpView;
import com.zendabex.student.ui.HomepageIndicator;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.zendabex.student.video.VideoActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Acts as its own click listener for the home and menu buttons, and as the view that the presenter
 * drives with loading and data callbacks.
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener, HomepageView {
    private ImageView homepagePhoto, leftPhoto, homeworkButton, dubbingButton;
    private TextView nicknameView, starView, expNumView, messageNum, leftNickname, leftStar, leftExpNum, leftCoinNum,
            versionCode, historyName, historyTime, noHistoryView;
    private ImageView studentButton, hasHomeworkMark, messageIcon, historyImage;
    private ExpView expView, leftExpView;

    private ListView classList;
    private ViewGroup shoppingInfo, classInfo, activeInfo, settingsInfo, helpInfo, hasHistoryView;
    private View openHistoryView;

    private ClassTypeAdapter classAdapter;

    private SlidingMenu slidingMenu;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private HomepageIndicator bannerIndicator;

    boolean skipRefresh;    //从播放页返回时已刷新历史，onResume不再重新读取

    private HomepagePresenter presenter;

    /**
     * Start page of the carousel: the largest multiple of the banner count that is not above 500,
     * set in showHomepageInfo and used by bannerRunnable to jump back into the middle range.
     */
    int bannerCenter;
    List<HomepageInfoBean.HomepageInfoResult.Banner> banners;

    GuideDialog guideDialog;
    ClassInfoModel classInfoModel;

    private List<HistoryBean> historyList;
    HistoryDialog historyDialog;

    Handler handler = new Handler();
    /**
     * Advances the carousel by one page every 5000 ms while banners are loaded; when the list is
     * null or empty it does not reschedule itself, so the loop stops until onResume or a page
     * change posts it again.
     */
    Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (banners != null && !banners.isEmpty()) {
                // The pager is kept inside a band of multiples of the banner count; with 3 banners
                // the band is 48 to 948 (50 - 2 and 950 - 2), and any page outside it is reset to
                // bannerCenter rather than advanced.
                if (bannerPager.getCurrentItem() >= 50 - 50 % banners.size() &&
                        bannerPager.getCurrentItem() <= 950 - 950 % banners.size()) {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                } else
                    bannerPager.setCurrentItem(bannerCenter);
                handler.postDelayed(this, 5000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        ((MyApplication) getApplication()).finishOther(this);

        // Views must be bound before the offline branch below, because showHomepageInfo writes
        // into these fields.
        initViews();
        initSlidingMenu();
        // With no network, the last cached homepage JSON is drawn at once; if nothing was cached,
        // the screen stays empty until the presenter answers.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            String infoStr = sp.getString("homepageInfo", "");
            if (!TextUtils.isEmpty(infoStr)) {
                showHomepageInfo(GsonUtils.fromJson(infoStr, HomepageInfoBean.class));
                // Offline, a tap on a class type only shows a wait message instead of opening
                // anything.
                classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToastUtils.show(context, getString(R.string.wait));
                    }
                });
            }
        }

        initListeners();
        // Created last but used only from onResume, which always runs after onCreate, so presenter
        // is set before its first use.
        presenter = new HomepagePresenter(this);
    }

    private void initViews() {
        homepagePhoto = (ImageView) findViewById(R.id.homepage_photo);
        nicknameView = (TextView) findViewById(R.id.homepage_nickname);
        expView = (ExpView) findViewById(R.id.homepage_expview);
        starView = (TextView) findViewById(R.id.homepage_star);
        expNumView = (TextView) findViewById(R.id.homepage_exp_num);
        messageNum = (TextView) findViewById(R.id.message_num);
        messageIcon = (ImageView) findViewById(R.id.message);

        bannerPager = (ViewPager) findViewById(R.id.banner);
        bannerIndicator = (HomepageIndicator) findViewById(R.id.indicator);

        studentButton = (ImageView) findViewById(R.id.student);
        dubbingButton = (ImageView) findViewById(R.id.dubbing);
        homeworkButton = (ImageView) findViewById(R.id.homework);
        hasHomeworkMark = (ImageView) findViewById(R.id.has_homework);
        openHistoryView = findViewById(R.id.open_history);

        classList = (ListView) findViewById(R.id.class_list);

        historyName = (TextView) findViewById(R.id.history_name);
        historyTime = (TextView) findViewById(R.id.history_time);
        historyImage = (ImageView) findViewById(R.id.history_image);

        hasHistoryView = (ViewGroup) findViewById(R.id.has_history);
        noHistoryView = (TextView) findViewById(R.id.no_history);

        // Keeps three pages on each side alive and spaces them by a width scaled to the screen, so
        // the transformer can show neighbouring banners around the current one.
        bannerPager.setOffscreenPageLimit(3);
        bannerPager.setPageMargin(AutoUtils.getPercentWidthSize(30));
        bannerPager.setPageTransformer(false, new BannerPageTransformer());
        classList.setFocusable(false);
        // Teacher accounts reuse the student and homework buttons with teacher and parent images,
        // and never show the homework badge; showHomepageInfo keeps the badge hidden for them as
        // well.
        if (sp.getBoolean("isTeacher", false)) {
            MyBitmapUtils.display(studentButton, R.mipmap.teacher);
            MyBitmapUtils.display(homeworkButton, R.mipmap.parent);
            hasHomeworkMark.setVisibility(View.GONE);
        } else {
            MyBitmapUtils.display(homeworkButton, R.mipmap.homepage_homework);
        }

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, whether by swipe or by the runnable, restarts the 5-second
                // countdown, so the carousel never moves sooner than 5 s after the last change.
                handler.removeCallbacks(bannerRunnable);
                handler.postDelayed(bannerRunnable, 5000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initSlidingMenu() {
        slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setSlidingEnabled(false);   //一开始菜单关闭状态禁用滑动
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // Swiping is enabled only while the menu is open, so the user can swipe it shut;
                // opening it goes through the avatar tap in onClick.
                slidingMenu.setSlidingEnabled(true);
            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Both the close-started and close-finished callbacks disable sliding again,
                // returning to the closed-state rule set above.
                slidingMenu.setSlidingEnabled(false);
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                slidingMenu.setSlidingEnabled(false);
            }
        });
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);   //全屏滑动均可呼出菜单
        slidingMenu.setShadowWidth(0);    //设置阴影宽度
        // Part of the content stays visible beside the open menu, with the width scaled to the
        // screen.
        slidingMenu.setBehindOffset(AutoUtils.getPercentWidthSize(328));
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setFadeEnabled(false);

        // The menu repeats the profile summary of the main screen, so these views are filled
        // alongside their main-screen twins in showHomepageInfo and onActivityResult.
        View menu = slidingMenu.getMenu();
        leftPhoto = (ImageView) menu.findViewById(R.id.left_photo);
        leftNickname = (TextView) menu.findViewById(R.id.left_nickname);
        leftExpView = (ExpView) menu.findViewById(R.id.left_expview);
        leftStar = (TextView) menu.findViewById(R.id.left_star);
        leftExpNum = (TextView) menu.findViewById(R.id.left_exp_num);
        leftCoinNum = (TextView) menu.findViewById(R.id.left_coin_num);

        shoppingInfo = (ViewGroup) menu.findViewById(R.id.shopping);
        classInfo = (ViewGroup) menu.findViewById(R.id.class_info);
        activeInfo = (ViewGroup) menu.findViewById(R.id.active_info);
        settingsInfo = (ViewGroup) menu.findViewById(R.id.settings);
        helpInfo = (ViewGroup) menu.findViewById(R.id.help);

        versionCode = (TextView) menu.findViewById(R.id.version_code);
        versionCode.setText("v.2.0.0.1227");
    }

    private void initListeners() {
        // All of these views route to this activity's onClick, which tells them apart by view id.
        ViewSetUtils.setOnClick(this, shoppingInfo, classInfo, activeInfo, settingsInfo, helpInfo,
                dubbingButton, studentButton, homeworkButton, homepagePhoto, leftPhoto, openHistoryView,
                messageIcon, findViewById(R.id.history_rl));

        ViewSetUtils.setClickAlpha25(studentButton, homeworkButton, dubbingButton);

        findViewById(R.id.change_baseurl).setOnClickListener(new View.OnClickListener() {
            //用于切换地址
            @Override
            public void onClick(View v) {
                // The tap counter works only when LogUtils.isDebug is set; in other builds this
                // view ignores taps.
                if (LogUtils.isDebug) {
                    //如果和上次点击间隔时间<1s,计数
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        // Trace: the first tap, more than 1 s after the last, sets the count to 1;
                        // three more quick taps raise it to 2, 3 and 4; a fifth quick tap finds 4,
                        // resets it to 0 and opens the environment dialog.
                        if (clickCount == 4) {
                            clickCount = 0;
                            new EnvironmentSelectDialog(context).show();
                        } else {
                            clickCount++;
                            lastClickTime = System.currentTimeMillis();
                        }
                    } else {
                        // A slow tap starts a new sequence, with this tap counted as the first.
                        lastClickTime = System.currentTimeMillis();
                        clickCount = 1;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps a single pending carousel tick even if an earlier post is
        // still queued.
        handler.removeCallbacks(bannerRunnable);
        handler.postDelayed(bannerRunnable, 5000);
        // onActivityResult runs before onResume, so history just handed back by the video screen
        // is shown and this stored copy is skipped once; the flag is then cleared for the next
        // resume.
        if (!skipRefresh) {
            ConfigFileUtils preferences = ConfigFileUtils.getInstance(context, "video_history");
            // The stored history JSON is parsed into beans, and any open history dialog is
            // refreshed from the same string, so the dialog and the summary card stay in step.
            historyList = GsonUtils.fromJsonArray(preferences.getString("history", ""), HistoryBean.class);
            if (historyDialog != null) historyDialog.refreshHistory(preferences.getString("history", ""));
            showHistory(historyList);
        } else skipRefresh = false;
        // Reloads the homepage data on every resume, not only on first creation, so level, coins
        // and messages are current after returning from other screens.
        presenter.loadHomepageInfo(context);
        CollectorUtils.onResume(this);
    }

    private void showHistory(List<HistoryBean> historyList) {
        // An empty list shows the "no history" text; otherwise only entry 0 is shown on the card.
        if (historyList.size() == 0) {
            noHistoryView.setVisibility(View.VISIBLE);
            hasHistoryView.setVisibility(View.GONE);
        } else {
            hasHistoryView.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.GONE);
            // Final so the click listener below can read it; each call replaces the listener, so a
            // tap always plays the entry shown at that moment.
            final HistoryBean history = historyList.get(0);
            MyBitmapUtils.display(historyImage, history.getImageUrl());
            historyName.setText(history.getVideoName());
            historyTime.setText(history.playTimeFormat());
            historyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Wi-Fi the video opens at once; on any other connection the user must
                    // confirm in a dialog first. Both paths send the same extras and request code
                    // 2, which onActivityResult handles.
                    if (NetworkUtils.isWifiConnected(context)) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("videoPath", history.getVideoPath());
                        intent.putExtra("lrcPath", history.getLrcPath());
                        intent.putExtra("video_name", history.getVideoName());
                        intent.putExtra("video_name_cn", history.getVideoNameCn());
                        intent.putExtra("courseId", history.getCourseId());
                        intent.putExtra("imageUrl", history.getImageUrl());
                        intent.putExtra("playTime", history.getPlayTime());
                        intent.putExtra("isHistory", true);
                        startActivityForResult(intent, 2);
                    } else {
                        new CustomAlertDialog(context).setTitleText(context.getResources().getString(R.string.no_wifi))
                                .setConfirmListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, VideoActivity.class);
                                        intent.putExtra("videoPath", history.getVideoPath());
                                        intent.putExtra("lrcPath", history.getLrcPath());
                                        intent.putExtra("video_name", history.getVideoName());
                                        intent.putExtra("video_name_cn", history.getVideoNameCn());
                                        intent.putExtra("courseId", history.getCourseId());
                                        intent.putExtra("imageUrl", history.getImageUrl());
                                        intent.putExtra("playTime", history.getPlayTime());
                                        intent.putExtra("isHistory", true);
                                        startActivityForResult(intent, 2);
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void showHomepageInfo(HomepageInfoBean infoBean) {
        // The carousel is rebuilt only when the new banner list is non-empty and its size differs
        // from the current one; a list of the same size keeps the old adapter and position.
        if (!infoBean.getResult().getBanner().isEmpty() && (banners == null || banners.size() != infoBean.getResult().getBanner().size())) {
            bannerAdapter = new BannerPagerAdapter(context, infoBean.getResult().getBanner());
            banners = infoBean.getResult().getBanner();
            bannerPager.setAdapter(bannerAdapter);
            bannerIndicator.setMaxCount(banners.size());
            bannerIndicator.setBackgroundIndicatorRes(R.mipmap.homepage_indicator_bg);
            bannerIndicator.setIndicatorRes(R.mipmap.homepage_indicator);
            bannerIndicator.setIndicatorWidth(AutoUtils.getPercentWidthSize(18));
            bannerIndicator.setIndicatorHeight(AutoUtils.getPercentHeightSize(9));
            bannerIndicator.setIndicatorPadding(AutoUtils.getPercentWidthSize(12));
            bannerIndicator.setViewPager(bannerPager);
            // For example, with 4 banners 500 % 4 is 0, so the carousel starts at page 500; with 3
            // it starts at 498.
            bannerCenter = 500 - 500 % infoBean.getResult().getBanner().size();
            bannerPager.setCurrentItem(bannerCenter);
        }
        // The badge is shown only when the server sets the homework flag and the user is not a
        // teacher.
        if (infoBean.getResult().isHomework_mark() && !sp.getBoolean("isTeacher", false))
            hasHomeworkMark.setVisibility(View.VISIBLE);
        else
            hasHomeworkMark.setVisibility(View.GONE);//首页作业提示
        // This cache is what onCreate reads when the device starts offline.
        sp.edit().putString("homepageInfo", GsonUtils.objectToJson(infoBean)).commit();
        classAdapter = new ClassTypeAdapter(context, infoBean.getResult().getCollection(), R.layout.item_homepage_classtype);
        classList.setAdapter(classAdapter);
        expNumView.setText("Lv." + infoBean.getResult().getUser().getLevel());
        expView.setExp(infoBean.getResult().getUser().getPercent());
        expView.setLevel(infoBean.getResult().getUser().getLevel());
        leftExpView.setExp(infoBean.getResult().getUser().getPercent());
        leftExpView.setLevel(infoBean.getResult().getUser().getLevel());
        leftExpNum.setText("Lv." + infoBean.getResult().getUser().getLevel());
        leftStar.setText(infoBean.getResult().getUser().getCoin() + "");
        leftCoinNum.setText(infoBean.getResult().getUser().getCoin() + "");
        starView.setText(infoBean.getResult().getUser().getCoin() + "");
        nicknameView.setText(infoBean.getResult().getUser().getNickname(), TextView.BufferType.SPANNABLE);
        leftNickname.setText(infoBean.getResult().getUser().getNickname());
        // Counts above 9 are shown as "..." to fit the badge; a count of 0 hides the badge and
        // switches to the empty-message icon below.
        if (infoBean.getResult().getMessageCnt() > 9)
            messageNum.setText("...");
        else
            messageNum.setText("" + infoBean.getResult().getMessageCnt());
        if (infoBean.getResult().getMessageCnt() == 0) {
            messageNum.setVisibility(View.GONE);
            MyBitmapUtils.display(messageIcon, R.mipmap.message_empty);
        } else {
            messageNum.setVisibility(View.VISIBLE);
            MyBitmapUtils.display(messageIcon, R.mipmap.message);
        }
        // An empty avatar URL leaves both photo views as they were, rather than clearing them.
        if (!TextUtils.isEmpty(infoBean.getResult().getUser().getAvatar())) {
            MyBitmapUtils.display(homepagePhoto, infoBean.getResult().getUser().getAvatar());
            MyBitmapUtils.display(leftPhoto, infoBean.getResult().getUser().getAvatar());
        }
        // guideDialog is set once per activity instance, so later refreshes on resume never show a
        // guide again; the first guide marks both guide keys as done when it is dismissed.
        if (guideDialog == null && GuideUtils.needGuide(context, "homepage")) {
            guideDialog = new GuideDialog(context, 0);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //指导dialog消失时自动设置第一第二个dialog的引导信息
                    GuideUtils.setGuide(context, "homepage");
                    GuideUtils.setGuide(context, "homepage_dubbing");
                }
            });
            guideDialog.show();
        } else if (guideDialog == null && GuideUtils.needGuide(context, "homepage_dubbing")) {
            // Shown only when the main guide is already done but the dubbing guide is not.
            guideDialog = new GuideDialog(context, -1);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GuideUtils.setGuide(context, "homepage_dubbing");
                }
            });
            guideDialog.show();
        }

        // Only one follow-up runs, in order of priority: setting a password if the status says
        // none is set, then completing the profile if the nickname is empty, then the level-up
        // dialog if the needLevelUp flag is stored.
        if (infoBean.getResult().getStatus() != null && !infoBean.getResult().getStatus().isPassword()) {
            Intent intent = new Intent(context, ForgetPasswordActivity.class);
            intent.putExtra("title", "setPassword");
            intent.putExtra("isHomepage", true);
            startActivity(intent);
        } else if (TextUtils.isEmpty(infoBean.getResult().getUser().getNickname())) {
            Intent intent = new Intent(context, UserInfoActivity.class);
            intent.putExtra("isFirstLogin", true);
            startActivity(intent);
        } else if (sp.getBoolean("needLevelUp", false)) {
            new LevelUpDialog(context, infoBean.getResult().getUser().getLevel()).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open menu first; a second back leaves the activity.
        if (slidingMenu.isMenuShowing())
            slidingMenu.showContent();
        else super.onBackPressed();
    }

    /**
     * Target chosen by a branch of onClick and started once at its end; handleClassInfo also uses
     * it, because its reply may arrive after that end check.
     */
    Intent pendingIntent = null;

    @Override
    public void onClick(View v) {
        // Menu rows and home buttons are told apart by id; the activation-info and class-info rows
        // only show a toast.
        switch (v.getId()) {
            case R.id.active_info:
                ToastUtils.show(context, "激活信息");
                break;
            case R.id.class_info:
                ToastUtils.show(context, "班级信息");
                break;
            case R.id.shopping:
                pendingIntent = new Intent(context, ActivationActivity.class);
                break;
            case R.id.settings:
                pendingIntent = new Intent(context, SettingsActivity.class);
                break;
            case R.id.help:
                pendingIntent = new Intent(context, WebActivity.class);
                pendingIntent.putExtra("title", getResources().getString(R.string.help));
                pendingIntent.putExtra("url", Constants.FAQUrl);
                break;
            case R.id.homepage_photo:
                slidingMenu.showMenu();
                break;
            case R.id.left_photo:
                startActivityForResult(new Intent(context, UserInfoActivity.class), 1);
                break;
            case R.id.open_history:
            case R.id.history_rl:
                // The history dialog opens only when a history entry is shown; deletions made in
                // the dialog come back through the listener and redraw the summary card.
                if (hasHistoryView.getVisibility() == View.VISIBLE) {
                    historyDialog = new HistoryDialog(context);
                    historyDialog.setListener(new HistoryDialog.HistoryChangeListener() {
                        @Override
                        public void onHistoryChanged(List<HistoryBean> historyList) {
                            showHistory(historyList);
                        }
                    });
                    historyDialog.show();
                }
                break;
            case R.id.dubbing:
                pendingIntent = new Intent(context, DubbingSelectStoryActivity.class);
                CollectorUtils.OnEvent(context, "主页配音按钮点击");
                break;
            case R.id.student:
                //根据用户角色跳转
                if (sp.getBoolean("isTeacher", false)) {
                    // Teachers open the screen hosted by RNActivity and pass the stored login
                    // token; students first fetch their class state.
                    pendingIntent = new Intent(context, RNActivity.class);
                    pendingIntent.putExtra("token", sp.getString("token",""));
                } else {
                    // The model is created lazily on the first student tap and reused on later
                    // taps.
                    if (classInfoModel == null) {
                        classInfoModel = new ClassInfoModelImpl();
                    }
                    // No pendingIntent is set on this path, so the check at the end of onClick
                    // does nothing here; the listener starts the screen itself.
                    classInfoModel.getClassInfo(context, new OnRequestListener() {
                        @Override
                        public void onSuccess(Object result) {
                            handleClassInfo((String) result);
                        }

                        // Only the first group in the result is looked at; a reply that
                        // MyHttpUtils does not count as a success and a failed request both end
                        // with the same error toast.
                        public void handleClassInfo(String s) {
                            LogUtils.e("获取班级信息返回:" + s);
                            if (MyHttpUtils.isSuccess(s)) {
                                GroupBean groupBean = GsonUtils.fromJson(s, GroupBean.class);
                                // An empty group list means the student has joined no class, so
                                // the join screen opens.
                                if (groupBean.getResult().size() == 0) {
                                    //未加入班级
                                    pendingIntent = new Intent(context, JoinClassActivity.class);
                                } else {
                                    // "active" opens the class details, "pending" opens the
                                    // application status; any other status shows a toast and
                                    // returns before anything starts.
                                    GroupBean.GroupInfo groupInfo = groupBean.getResult().get(0);
                                    if ("active".equals(groupInfo.getStatus())) {
                                        //已在班级
                                        pendingIntent = new Intent(context, ClassInfoActivity.class);
                                        pendingIntent.putExtra("groupId", groupInfo.getGroupId());
                                        pendingIntent.putExtra("groupAmount", groupInfo.getGroupAmount());
                                        pendingIntent.putExtra("teacherName", groupInfo.getTeacherName());
                                        pendingIntent.putExtra("orgName", groupInfo.getOrgName());
                                        pendingIntent.putExtra("groupName", groupInfo.getGroupName());
                                    } else if ("pending".equals(groupInfo.getStatus())) {
                                        //申请中
                                        pendingIntent = new Intent(context, MyApplyActivity.class);
                                        pendingIntent.putExtra("orgName", groupInfo.getOrgName());
                                        pendingIntent.putExtra("groupName", groupInfo.getGroupName());
                                        pendingIntent.putExtra("class_code", groupInfo.getInviteCode());
                                        pendingIntent.putExtra("apply_time", groupInfo.getCreatedAt());
                                        pendingIntent.putExtra("groupId", groupInfo.getGroupId());
                                    } else {
                                        //未加入班级
                                        ToastUtils.show(context, getString(R.string.not_join_class));
                                        return;
                                    }
                                }
                                // Started and cleared here so that a later onClick does not find a
                                // stale target.
                                startActivity(pendingIntent);
                                pendingIntent = null;
                            } else {
                                ToastUtils.show(context, getString(R.string.get_myclass_error));
                            }
                        }

                        @Override
                        public void onFail(ErrorResult errorResult) {
                            ToastUtils.show(context, getString(R.string.get_myclass_error));
                        }
                    });
                }
                break;
            case R.id.homework:
                //根据用户角色跳转
                if (sp.getBoolean("isTeacher", false)) {
                    ToastUtils.show(context, "敬请期待...");
                } else {
                    startActivity(new Intent(context, HomeworkActivity.class));
                }
                break;
            case R.id.message:
                startActivity(new Intent(context, MessageActivity.class));
                break;
            default:
                break;
        }
        // Covers the branches that set pendingIntent synchronously: shopping, settings, help,
        // dubbing and the teacher student button.
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            pendingIntent = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the menu avatar; result 1 carries the new nickname and avatar, and
        // an empty avatar keeps the current photos.
        if (requestCode == 1 && resultCode == 1) {
            if (!TextUtils.isEmpty(data.getStringExtra("avatar"))) {
                MyBitmapUtils.display(homepagePhoto, data.getStringExtra("avatar"));
                MyBitmapUtils.display(leftPhoto, data.getStringExtra("avatar"));
            }
            nicknameView.setText(data.getStringExtra("nickname"));
            leftNickname.setText(data.getStringExtra("nickname"));
        }
        // Request 2 comes from replaying a history entry; result 2 carries the updated history
        // JSON, which is applied here and makes the next onResume skip its own reload.
        if (requestCode == 2 && resultCode == 2) {
            skipRefresh = true;
            String historyJson = data.getStringExtra("history");
            historyList = GsonUtils.fromJsonArray(historyJson, HistoryBean.class);
            showHistory(historyList);
            if (historyDialog != null) historyDialog.refreshHistory(historyJson);
        }

    }

    //连续点击切换地址按钮的计时与计数
    private long lastClickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
        // Stops the carousel while the screen is not in front; onResume posts it again.
        handler.removeCallbacks(bannerRunnable);
    }
}
