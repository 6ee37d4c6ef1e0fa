/*
 * Hosts the main screen, where a RadioGroup of five tabs switches between five fragments that
 * share one container and are shown and hidden rather than replaced; it also routes a message
 * object passed as an intent extra to the screen that message refers to. onCreate builds the views
 * and fragments, reusing any that the FragmentManager restored by tag, and then routes a launch
 * message. onStart makes the first tab choice once, and onCheckedChanged runs the hide/show
 * transaction for every check. The fragments list order and currentIndex (0 homepage, 1 course, 2
 * dubbing, 3 performance, 4 mine) must stay in step, because currentIndex indexes that list.
 * onNewIntent repeats the routing for a running instance and then picks a tab, and a local
 * broadcast flags an account switch, which onResume answers by restarting the activity.
 */
package com.zendabex.student.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.exam.ExamResultOverviewActivity;
import com.zendabex.student.exam.ExamStatusActivity;
import com.zendabex.student.exam.ExamSummarizeActivity;
import com.zendabex.student.exam.bean.ExamStatusBean;
import com.zendabex.student.flawsweeper.FlawSweeperReportActivity;
import com.zendabex.student.homepage.bean.HomeworkCountBean;
import com.zendabex.student.homepage.bean.MessageBeanResult;
import com.zendabex.student.homepage.fragment.HomepageCourseFragment;
import com.zendabex.student.homepage.fragment.HomepageDubbingFragment;
import com.zendabex.student.homepage.fragment.HomepageFragment;
import com.zendabex.student.homepage.fragment.HomepageMineFragment;
import com.zendabex.student.homepage.fragment.HomepagePerformanceFragment;
import com.zendabex.student.homepage.fragment.HomepageTeacherFragment;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.jsbridge.JsBridgeWebViewActivity;
import com.zendabex.student.message.bean.Action;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MessageUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.VersionCheckUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own RadioGroup listener, so every check, whether from a tap or from
 * radioGroup.check in onStart and onNewIntent, goes through onCheckedChanged.
 */
public class NewHomepageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    RadioGroup radioGroup;
    /**
     * The five fragments in tab order, with currentIndex as an index into it, so this order must
     * match the index values set in onCheckedChanged. It is filled by initFragments when empty and
     * cleared and refilled by the first onStart.
     */
    List<BaseFragment> fragments;
    BaseFragment homepageFragment;
    BaseFragment courseFragment;
    BaseFragment dubbingFragment;
    BaseFragment performanceFragment;
    BaseFragment mineFragment;
    FragmentManager fragmentManager;
    RadioButton homepageButton;
    RadioButton courseButton;
    RadioButton mineButton;
    RadioButton dubbingButton;
    RadioButton performanceButton;
    /**
     * The message extra of the most recent intent; request callbacks read this field when they
     * complete, and onNewIntent replaces or clears it.
     */
    MessageBeanResult message;
    /**
     * Index of the visible tab, or -1 before any tab has been shown; -1 makes onCheckedChanged
     * skip the hide step. It survives recreation through onSaveInstanceState and initViews.
     */
    int currentIndex = -1;
    /**
     * Set by the broadcast receiver, possibly while the activity is in the background, and acted
     * on in onResume, so the restart happens when the screen is next shown.
     */
    private boolean accountSwitched = false;

    /**
     * Registered in onCreate for the local action RefreshWhenAccountSwitch and unregistered in
     * onDestroy; it only records the event and does no UI work itself.
     */
    BroadcastReceiver accountSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("账号切换了");
            accountSwitched = true;
        }
    };

    /**
     * Fills the five fragment fields, preferring the instance the FragmentManager already holds
     * under each tag and creating a new one otherwise, so that a recreated activity does not put a
     * second copy into the container. The homepage slot holds a teacher or student fragment,
     * chosen by the isTeacher config flag, under the same tag homepage. The list is filled only
     * when empty, so later calls add nothing.
     */
    private void initFragments() {
        if (fragmentManager.findFragmentByTag("homepage") != null) {
            // The tagged fragment is cast to the class that the current flag selects, so the
            // stored fragment and the flag must agree or the cast fails.
            if (configFileUtils.getBoolean("isTeacher", false)){
                homepageFragment = (HomepageTeacherFragment) fragmentManager.findFragmentByTag("homepage");
            }else {
                homepageFragment = (HomepageFragment) fragmentManager.findFragmentByTag("homepage");
            }
        } else {
            if (configFileUtils.getBoolean("isTeacher", false)){
                homepageFragment = new HomepageTeacherFragment();
            }else {
                homepageFragment = new HomepageFragment();
            }
        }

        if (fragmentManager.findFragmentByTag("course") != null) {
            courseFragment = (HomepageCourseFragment) fragmentManager.findFragmentByTag("course");
        } else {
            courseFragment = new HomepageCourseFragment();
        }

        if (fragmentManager.findFragmentByTag("dubbing") != null) {
            dubbingFragment = (HomepageDubbingFragment) fragmentManager.findFragmentByTag("dubbing");
        } else {
            dubbingFragment = new HomepageDubbingFragment();
        }

        if (fragmentManager.findFragmentByTag("performance") != null) {
            performanceFragment = (HomepagePerformanceFragment) fragmentManager.findFragmentByTag("performance");
        } else {
            performanceFragment = new HomepagePerformanceFragment();
        }

        if (fragmentManager.findFragmentByTag("mine") != null) {
            mineFragment = (HomepageMineFragment) fragmentManager.findFragmentByTag("mine");
        } else {
            mineFragment = new HomepageMineFragment();
        }
        // This guard keeps repeated calls, such as the one from onCheckedChanged, from appending a
        // second set of five.
        if (fragments.size() == 0) {
            fragments.add(homepageFragment);
            fragments.add(courseFragment);
            fragments.add(dubbingFragment);
            fragments.add(performanceFragment);
            fragments.add(mineFragment);
        }
    }

    /**
     * True until onStart has made its one-time tab selection. It is saved in the instance state,
     * so a recreated activity that already chose skips that choice, and the restored fragments
     * keep the visibility the FragmentManager saved for them.
     */
    boolean isFirst = true;

    /**
     * Binds the tab buttons, creates the empty list, and restores currentIndex and isFirst before
     * initFragments runs. The checked-change listener is attached here, but nothing is checked
     * yet, so the first tab transaction waits for onStart.
     */
    private void initViews(Bundle savedInstanceState) {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        courseButton = (RadioButton) findViewById(R.id.course);
        mineButton = (RadioButton) findViewById(R.id.mine);
        homepageButton = (RadioButton) findViewById(R.id.homepage);
        dubbingButton = (RadioButton)findViewById(R.id.dubbing);
        performanceButton = (RadioButton)findViewById(R.id.performance);
        radioGroup.setOnCheckedChangeListener(this);
        fragments = new ArrayList<>();
        AutoUtils.auto(homepageButton);
        AutoUtils.auto(courseButton);
        AutoUtils.auto(dubbingButton);
        AutoUtils.auto(performanceButton);
        AutoUtils.auto(mineButton);
        // The bundle is non-null only on recreation; the defaults -1 and true are what make
        // onStart fall back to the homepage tab.
        if (savedInstanceState != null) {
            LogUtils.e("回收后恢复的");
            currentIndex = savedInstanceState.getInt("currentIndex", -1);
            isFirst = savedInstanceState.getBoolean("isFirst", true);
        }
        initFragments();
        // Tapping the homepage button when it is already selected fires no checked-change event,
        // so this click listener scrolls the homepage fragment to the top instead. A RadioButton
        // applies its check before running its click listener, so a tap that switches to the
        // homepage also finds it checked and scrolls.
        homepageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homepageButton.isChecked()) {
                    homepageFragment.scrollToTop();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears only when the course tab (index 1) is visible and the result has
        // request code 1 and result code 2. A result with the same codes that arrives while
        // another tab is shown produces no toast.
        if (currentIndex == 1 && requestCode == 1 && resultCode == 2) {
            ToastUtils.showSuccess(context, getResources().getString(R.string.activation_success));
        }
    }

    /**
     * Switches tabs in a single transaction. It adds the target fragment under its tag the first
     * time, hides the fragment at currentIndex, shows the target and records its index.
     * Reselecting the current tab changes nothing and commits an empty transaction. For example,
     * going from homepage (0) to mine: the mine tag is absent, so mine is added, fragments.get(0)
     * is hidden, mine is shown and currentIndex becomes 4.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The list is empty only if a check arrives before initFragments has filled it; filling it
        // here gives fragments.get(currentIndex) below an entry to read.
        if (fragments.size() == 0) {
            initFragments();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.homepage:
                if (currentIndex != 0) {
                    // The tag lookup, rather than a separate flag, ensures that a fragment the
                    // system has restored is not added a second time.
                    if (fragmentManager.findFragmentByTag("homepage") == null) {
                        transaction.add(R.id.content, homepageFragment, "homepage");
                    }
                    // Skipped while currentIndex is -1, meaning no tab has been shown yet, because
                    // there is nothing visible to hide.
                    if (currentIndex >= 0) {
                        transaction.hide(fragments.get(currentIndex));
                    }
                    transaction.show(homepageFragment);
                    currentIndex = 0;
                }
                break;
            case R.id.course:
                if (currentIndex != 1) {
                    if (fragmentManager.findFragmentByTag("course") == null) {
                        transaction.add(R.id.content, courseFragment, "course");
                    }
                    if (currentIndex >= 0) {
                        transaction.hide(fragments.get(currentIndex));
                    }
                    transaction.show(courseFragment);
                    currentIndex = 1;
                }
                break;
            case R.id.dubbing:
                if (currentIndex != 2) {
                    if (fragmentManager.findFragmentByTag("dubbing") == null) {
                        transaction.add(R.id.content, dubbingFragment, "dubbing");
                    }
                    if (currentIndex >= 0) {
                        transaction.hide(fragments.get(currentIndex));
                    }
                    transaction.show(dubbingFragment);
                    currentIndex = 2;
                }
                break;
            case R.id.performance:
                if (currentIndex != 3) {
                    if (fragmentManager.findFragmentByTag("performance") == null) {
                        transaction.add(R.id.content, performanceFragment, "performance");
                    }
                    if (currentIndex >= 0) {
                        transaction.hide(fragments.get(currentIndex));
                    }
                    transaction.show(performanceFragment);
                    currentIndex = 3;
                    // The analytics event is recorded only on a switch to the performance tab, not
                    // when that tab is reselected.
                    CollectorUtils.OnEvent(context,"click_performance_homepage");
                }
                break;
            case R.id.mine:
                if (currentIndex != 4) {
                    if (fragmentManager.findFragmentByTag("mine") == null) {
                        transaction.add(R.id.content, mineFragment, "mine");
                    }
                    if (currentIndex >= 0) {
                        transaction.hide(fragments.get(currentIndex));
                    }
                    transaction.show(mineFragment);
                    currentIndex = 4;
                }
                break;
        }
        // Allows the commit even after the state has been saved, for example when onNewIntent
        // triggers a check; a switch made at that point may be lost if the activity is then
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The FragmentManager must be set before initViews, because initFragments looks up tags in it.
     * After setup, onCreate registers the account receiver, asks the application to finish its
     * other activities and routes any launch message. It then sets the crash-reporter user id and
     * the label state, but only if no branch has returned early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasFragment = true;
        setContentView(R.layout.activity_new_homepage);
        fragmentManager = getSupportFragmentManager();
        message = (MessageBeanResult) getIntent().getSerializableExtra("message");
        initViews(savedInstanceState);
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app process with this
        // exact action reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(accountSwitchReceiver, new IntentFilter("RefreshWhenAccountSwitch"));

        ((MyApplication) getApplication()).finishOther(this);
        LogUtils.e("data:" + message);
        // A launch message opens the screen it refers to on top of this activity, while the tabs
        // are still set up by onStart as usual.
        if (message != null) {
            LogUtils.e("getOutType:" + message.getOutType() + "");
            // If the message's action names a version newer than the installed app, the update
            // dialog is shown and onCreate returns at once. That skips the routing and also the
            // crash-reporter and label setup at the end.
            if (message.getAction() != null) {
                if (VersionCheckUtils.currentVersionIsOld(context, message.getAction().getVersion())) {
                    showUpdateDialog();
                    return;
                }
            }
            // Routes on outType without regard to case. getOutType must not be null here, and most
            // branches also need getAction to be non-null, because both are dereferenced without a
            // check.
            switch (message.getOutType().toLowerCase()) {
                case "task":
                    String taskUrl;
                    // Without a task block id, the v1 endpoint is used with the task id in the
                    // path; otherwise the v2 endpoint is used with the block id as the tbid query
                    // parameter. For example, an empty block id and task id 42 give BaseUrl +
                    // /v1/homeworks/count/42.
                    if (TextUtils.isEmpty(message.getAction().getTaskBlockId())) {
                        taskUrl = Constants.BaseUrl + "/v1/homeworks/count/" + message.getAction().getTaskId();
                    } else {
                        taskUrl = Constants.BaseUrl + "/v2/homeworks/count?tbid=" + message.getAction().getTaskBlockId();
                    }
                    // The callback runs after onCreate has returned, so it reads the message field
                    // as it stands at that moment, which onNewIntent may have replaced in the
                    // meantime.
                    MyHttpUtils.requestGet(context, taskUrl, "", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.e("获取作业状态返回:" + response);
                            HomeworkCountBean homeworkCountBean = GsonUtils.fromJson(response, HomeworkCountBean.class);
                            // The homework screen opens only when the server allows the jump. Any
                            // msg in the reply is toasted whether or not the jump happened.
                            if (homeworkCountBean.getResult().isCanJump()) {
                                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                                // Uses the block id from the server's reply, and falls back to the
                                // one in the message when the reply has none.
                                if (TextUtils.isEmpty(homeworkCountBean.getResult().getTaskBlockId()))
                                    intent.putExtra("taskBlockId", message.getAction().getTaskBlockId());
                                else
                                    intent.putExtra("taskBlockId", homeworkCountBean.getResult().getTaskBlockId());
                                intent.putExtra("createAt", message.getCreatedAt());
                                intent.putExtra("subtitle", message.getSubtitle());
                                intent.putExtra("remain_time", message.getRemain_time());
                                startActivity(intent);
                            }
                            if (!TextUtils.isEmpty(homeworkCountBean.getResult().getMsg())) {
                                ToastUtils.show(context, homeworkCountBean.getResult().getMsg());
                            }
                        }

                        @Override
                        public void onFail(ErrorResult error) {
                            MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                        }
                    });
                    break;
                case "group":
                    MessageUtils.goto_Class(context, message.getAction().getGid(), message.getAction().getGroupName());
                    break;
                case "comment":
                    MessageUtils.goto_comment(context, message);
                    break;
                case "weekly":
                    Intent intent = new Intent(context, WeeklyActivity.class);
                    intent.putExtra("reportTime", message.getAction().getReportTime());
                    intent.putExtra("clickSource", "notification");
                    context.startActivity(intent);
                    break;
                // A notice needs no jump, so the user stays on the tabs.
                case "notice":
                    break;
                case "errorbook":
                    // The report opens only when the errorReport preference is non-zero and the
                    // message carries an end time that has not yet passed. Each rejection shows
                    // the same expired toast and returns from onCreate, which skips its closing
                    // setup.
                    if (sp.getInt("errorReport", 0) == 0) {
                        ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                        return;
                    }
                    String endTime = message.getAction().getEndTime();
                    if (TextUtils.isEmpty(endTime)) {
                        ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                        return;
                    }
                    // Parses in the device's default time zone. An end time that fails to parse
                    // only prints a stack trace, and the report still opens, so the code treats an
                    // unparseable time as not expired.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date end = format.parse(endTime);
                        if (new Date(System.currentTimeMillis()).after(end)) {
                            ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    intent = new Intent(context, FlawSweeperReportActivity.class);
                    intent.putExtra("clickSource", "notification");
                    context.startActivity(intent);
                    break;
                case "examtask":
                    // Fetches the exam's state and branches on the canJump, end and finished
                    // flags; the four branches below cover every combination of end and finished.
                    MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/exam/status?eid=" + message.getExamId(), "", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.e("获取考试状态返回:" + response);
                            ExamStatusBean examStatusBean = GsonUtils.fromJson(response, ExamStatusBean.class);
                            // When the jump is not allowed, the server's msg is toasted and no
                            // screen opens.
                            if (!examStatusBean.getResult().isCanJump()) {
                                ToastUtils.show(context, examStatusBean.getResult().getMsg());
                                return;
                            }
                            // Not ended and not finished: the exam is still open, so the summarize
                            // screen opens with the remaining time and the server's end timestamp.
                            if (!examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished()) {
                                // 未结束且未完成
                                Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                intent.putExtra("examId", message.getExamId());
                                intent.putExtra("courseName", message.getCourseName());
                                intent.putExtra("courseNameEn", message.getCourseNameEn());
                                intent.putExtra("remainTime", message.getRemain_time());
                                intent.putExtra("endTime", message.getEndTime());
                                intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                startActivity(intent);
                            } else if (examStatusBean.getResult().isFinished() && examStatusBean.getResult().isEnd()) {
                                // 已经结束并且完成的情况
                                Intent intent = new Intent(context, ExamResultOverviewActivity.class);
                                intent.putExtra("examId", message.getExamId());
                                intent.putExtra("courseNameEn", message.getCourseNameEn());
                                startActivity(intent);
                            } else if (examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished()) {
                                // 已经结束，但是没有提交，需要先查看本地有没有缓存，如果有，则跳转答案概览页面，否则跳转状态页面
                                if (FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + message.getExamId() + ".json")) {
                                    Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                    intent.putExtra("examId", message.getExamId());
                                    intent.putExtra("courseName", message.getCourseName());
                                    intent.putExtra("courseNameEn", message.getCourseNameEn());
                                    intent.putExtra("remainTime", message.getRemain_time());
                                    intent.putExtra("endTime", message.getEndTime());
                                    intent.putExtra("isEnd", true);
                                    intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, ExamStatusActivity.class);
                                    intent.putExtra("endTime", message.getEndTime());
                                    intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                    startActivity(intent);
                                }
                            } else {
                                // The remaining case is finished but not yet ended, which opens
                                // the status screen with isFinished true.
                                Intent intent = new Intent(context, ExamStatusActivity.class);
                                intent.putExtra("endTime", message.getEndTime());
                                intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFail(ErrorResult error) {
                            // Failures in both request callbacks go to MyHttpUtils.onError
                            // together with the network-failure string.
                            MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                        }
                    });
                    break;
                // Opens the activity page in the web screen with the stored login token. The
                // message title fills all three title extras, and sharing is switched off.
                case "activity":
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", message.getAction().getUrl());
                    intent.putExtra("needShare", false);
                    intent.putExtra("share_title", message.getTitle());
                    intent.putExtra("bannerTitle", message.getTitle());
                    intent.putExtra("share_subtitle", message.getTitle());
                    intent.putExtra("token", sp.getString("token", ""));
                    context.startActivity(intent);
                    break;
                case "speakingcontest":
                    // This branch checks for a missing action or URL and returns silently if
                    // either is absent, which also skips the closing setup of onCreate.
                    Action action = message.getAction();
                    if(action==null) return;

                    String url = action.getUrl();
                    if(TextUtils.isEmpty(url)) return;

                    intent = new Intent(context, JsBridgeWebViewActivity.class);
                    intent.putExtra("wvjb_topage", url);
                    context.startActivity(intent);
                    break;
                // An unrecognised outType shows the update dialog and clears message, so no other
                // step reads it later.
                default:
                    showUpdateDialog();
                    message = null;
                    break;
            }
        }
        // Sets the crash reporter's user id from the stored userId only when none has been set
        // yet.
        if (TextUtils.isEmpty(CrashReport.getUserId()))
            CrashReport.setUserId(sp.getString("userId", ""));
        // Reads isOpenHuyan from its own config file, defaulting to false, and passes the value to
        // the base class's label toggle.
        ConfigFileUtils huyanConfig = ConfigFileUtils.getInstance(context, "huyan");
        toggleHuyanTimerLabel(huyanConfig.getBoolean("isOpenHuyan", false));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the receiver stops writing to this instance once
        // it is being destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(accountSwitchReceiver);
        super.onDestroy();
    }

    /**
     * Handles an intent delivered to the running instance. It routes the message extra much as
     * onCreate does, with some branches clearing message afterwards, and then selects a tab from
     * the index extra, defaulting to the homepage. setIntent is not called, so getIntent still
     * returns the original launch intent, and onResume's restart reuses that intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Overwrites the field, so a request callback still pending from an earlier message reads
        // this new value when it completes.
        message = (MessageBeanResult) intent.getSerializableExtra("message");
        if (message != null) {
            // The version check returns before the tab selection at the end, so an outdated
            // message leaves the current tab as it is.
            if (message.getAction() != null)
                if (VersionCheckUtils.currentVersionIsOld(context, message.getAction().getVersion())) {
                    showUpdateDialog();
                    return;
                }
            // The same preconditions as in onCreate apply: outType must be non-null, and most
            // branches need a non-null action.
            switch (message.getOutType().toLowerCase()) {
                case "task":
                    String taskUrl;
                    // The endpoint is chosen as in onCreate: v1 with the task id in the path, or
                    // v2 with the block id as tbid.
                    if (TextUtils.isEmpty(message.getAction().getTaskBlockId())) {
                        taskUrl = Constants.BaseUrl + "/v1/homeworks/count/" + message.getAction().getTaskId();
                    } else {
                        taskUrl = Constants.BaseUrl + "/v2/homeworks/count?tbid=" + message.getAction().getTaskBlockId();
                    }
                    MyHttpUtils.requestGet(context, taskUrl, "", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.e("获取作业状态返回:" + response);
                            HomeworkCountBean homeworkCountBean = GsonUtils.fromJson(response, HomeworkCountBean.class);
                            if (homeworkCountBean.getResult().isCanJump()) {
                                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                                if (TextUtils.isEmpty(homeworkCountBean.getResult().getTaskBlockId()))
                                    intent.putExtra("taskBlockId", message.getAction().getTaskBlockId());
                                else
                                    intent.putExtra("taskBlockId", homeworkCountBean.getResult().getTaskBlockId());
                                intent.putExtra("createAt", message.getCreatedAt());
                                intent.putExtra("subtitle", message.getSubtitle());
                                startActivity(intent);
                            }
                            if (!TextUtils.isEmpty(homeworkCountBean.getResult().getMsg())) {
                                ToastUtils.show(context, homeworkCountBean.getResult().getMsg());
                            }
                        }

                        @Override
                        public void onFail(ErrorResult error) {
                            MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                        }
                    });
                    break;
                case "group":
                    MessageUtils.goto_Class(context, message.getAction().getGid(), message.getAction().getGroupName());
                    message = null;
                    break;
                case "comment":
                    MessageUtils.goto_comment(context, message);
                    message = null;
                    break;
                case "weekly":
                    intent = new Intent(context, WeeklyActivity.class);
                    intent.putExtra("reportTime", message.getAction().getReportTime());
                    intent.putExtra("clickSource", "notification");
                    context.startActivity(intent);
                    break;
                case "notice":
                    message = null;
                    break;
                case "errorbook":
                    // Each rejection here returns from onNewIntent before the index handling, so
                    // the visible tab does not change.
                    if (sp.getInt("errorReport", 0) == 0) {
                        ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                        return;
                    }
                    String endTime = message.getAction().getEndTime();
                    if (TextUtils.isEmpty(endTime)) {
                        ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                        return;
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date end = format.parse(endTime);
                        if (new Date(System.currentTimeMillis()).after(end)) {
                            ToastUtils.show(context, getString(R.string.flawsweeper_report_expired));
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    intent = new Intent(context, FlawSweeperReportActivity.class);
                    intent.putExtra("clickSource", "notification");
                    context.startActivity(intent);
                    break;
                case "examtask":
                    // The same exam-state branching as in onCreate; this callback also reads the
                    // message field at completion time.
                    MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/exam/status?eid=" + message.getExamId(), "", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.e("获取考试状态返回:" + response);
                            ExamStatusBean examStatusBean = GsonUtils.fromJson(response, ExamStatusBean.class);
                            if (!examStatusBean.getResult().isCanJump()) {
                                ToastUtils.show(context, examStatusBean.getResult().getMsg());
                                return;
                            }
                            if (!examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished()) {
                                // 未结束且未完成
                                Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                intent.putExtra("examId", message.getExamId());
                                intent.putExtra("courseName", message.getCourseName());
                                intent.putExtra("courseNameEn", message.getCourseNameEn());
                                intent.putExtra("remainTime", message.getRemain_time());
                                intent.putExtra("endTime", message.getEndTime());
                                intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                startActivity(intent);
                            } else if (examStatusBean.getResult().isFinished() && examStatusBean.getResult().isEnd()) {
                                // 已经结束并且完成的情况
                                Intent intent = new Intent(context, ExamResultOverviewActivity.class);
                                intent.putExtra("examId", message.getExamId());
                                intent.putExtra("courseNameEn", message.getCourseNameEn());
                                startActivity(intent);
                            } else if (examStatusBean.getResult().isEnd() && !examStatusBean.getResult().isFinished()) {
                                // 已经结束，但是没有提交，需要先查看本地有没有缓存，如果有，则跳转答案概览页面，否则跳转状态页面
                                if (FileUtils.exists(Constants.getExamCachePath(context) + "/" + sp.getString("userId", "") + message.getExamId() + ".json")) {
                                    Intent intent = new Intent(context, ExamSummarizeActivity.class);
                                    intent.putExtra("examId", message.getExamId());
                                    intent.putExtra("courseName", message.getCourseName());
                                    intent.putExtra("courseNameEn", message.getCourseNameEn());
                                    intent.putExtra("remainTime", message.getRemain_time());
                                    intent.putExtra("endTime", message.getEndTime());
                                    intent.putExtra("isEnd", true);
                                    intent.putExtra("timestamp", examStatusBean.getResult().getEndTime());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, ExamStatusActivity.class);
                                    intent.putExtra("endTime", message.getEndTime());
                                    intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(context, ExamStatusActivity.class);
                                intent.putExtra("endTime", message.getEndTime());
                                intent.putExtra("isFinished", examStatusBean.getResult().isFinished());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFail(ErrorResult error) {
                            MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                        }
                    });
                    break;
                case "activity":
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", message.getAction().getUrl());
                    intent.putExtra("needShare", false);
                    intent.putExtra("share_title", message.getTitle());
                    intent.putExtra("bannerTitle", message.getTitle());
                    intent.putExtra("share_subtitle", message.getTitle());
                    intent.putExtra("token", sp.getString("token", ""));
                    context.startActivity(intent);
                    break;
                case "speakingcontest":
                    Action action = message.getAction();
                    if(action==null) return;

                    String url = action.getUrl();
                    if(TextUtils.isEmpty(url)) return;

                    intent = new Intent(context, JsBridgeWebViewActivity.class);
                    intent.putExtra("wvjb_topage", url);
                    context.startActivity(intent);
                    break;
                // An unrecognised outType shows the update dialog and clears message; the tab
                // selection below still runs.
                default:
                    showUpdateDialog();
                    message = null;
                    break;
            }
        }

        // An index from 0 to 4 checks the matching tab, which runs onCheckedChanged. Any other
        // value except -1 matches no case and leaves the tab unchanged, and a missing index
        // selects the homepage. For example, index 3 checks performance and shows that fragment,
        // unless it is already current, in which case the check does nothing.
        if (intent.getIntExtra("index", -1) != -1) {
            LogUtils.e("index: " + intent.getIntExtra("index", -1));
            switch (intent.getIntExtra("index", -1)) {
                case 0:
                    radioGroup.check(R.id.homepage);
                    break;
                case 1:
                    radioGroup.check(R.id.course);
                    break;
                case 2:

                    radioGroup.check(R.id.dubbing);
                    break;
                case 3:

                    radioGroup.check(R.id.performance);
                    break;
                case 4:
                    radioGroup.check(R.id.mine);
                    break;
            }
        } else {
            radioGroup.check(R.id.homepage);
        }
    }

    /**
     * After an account switch, restarts the activity with its launch intent plus switch_account
     * set to true; the new instance's onStart sees that extra and opens the mine tab. The flag is
     * cleared first, so the restart happens only once for each switch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (accountSwitched) {
            accountSwitched = false;
            // getIntent returns the intent that first started this activity, so the new instance
            // also receives its original extras, including any message, which its onCreate routes
            // again.
            Intent intent2 = getIntent();
            intent2.putExtra("switch_account", true);
            finish();
            startActivity(intent2);
        }
    }

    /**
     * Saves the tab index and the one-time flag, which initViews reads back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentIndex", currentIndex);
        outState.putBoolean("isFirst", isFirst);
        super.onSaveInstanceState(outState);
    }

    /**
     * Makes the first tab selection once per instance, after the views and fragments exist. It
     * rebuilds the list in tab order, then checks mine after an account switch, otherwise the
     * restored tab if currentIndex is known, otherwise the homepage. With a restored currentIndex,
     * checking that same tab makes onCheckedChanged do nothing, because its index already matches.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            // Cleared and refilled rather than appended to, so the order matches the index values
            // whatever initFragments placed there.
            fragments.clear();
            fragments.add(homepageFragment);
            fragments.add(courseFragment);
            fragments.add(dubbingFragment);
            fragments.add(performanceFragment);
            fragments.add(mineFragment);
            // switch_account is set only by onResume's restart; it forces the mine tab and ignores
            // any restored index.
            if (getIntent().getBooleanExtra("switch_account", false)) {
                radioGroup.check(R.id.mine);
                return;
            }
            if (currentIndex != -1) {
                switch (currentIndex) {
                    case 0:
                        radioGroup.check(R.id.homepage);
                        break;
                    case 1:
                        radioGroup.check(R.id.course);
                        break;
                    case 2:
                        radioGroup.check(R.id.dubbing);
                        break;
                    case 3:
                        radioGroup.check(R.id.performance);
                        break;
                    case 4:
                        radioGroup.check(R.id.mine);
                        break;
                }
            } else {
                radioGroup.check(R.id.homepage);
            }
        }
    }
}
