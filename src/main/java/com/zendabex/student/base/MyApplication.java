/*
 * Sets up app-wide services when the process starts and tracks activities through lifecycle
 * callbacks, so other code can ask whether the app is in the background, how long the current
 * foreground session has lasted, or close some or all open pages. onCreate stores the instance in
 * _this and configures toasts, refresh layouts, xUtils, the crash handler and analytics pre-init.
 * It then registers the callbacks that feed activities, startedCount and foregroundTime. Speech
 * and collector setup run here only when the stored privacy flag is already set.
 * isAppIsInBackground casts the application context, so it relies on this class being the app's
 * Application.
 */
package com.zendabex.student.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.umeng.commonsdk.UMConfigure;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.ToastUtils;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Assigned first thing in onCreate and null before that, so code that runs earlier cannot use
     * it.
     */
    public static MyApplication _this;

    /**
     * 讯飞渠道包的渠道名（AndroidManifest 中的 CHANNEL_VALUE）
     */
    private static final String XUNFEI_CHANNEL = "xunfei";

    /**
     * 已创建、未销毁的 Activity
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * 处于前台（已 start 未 stop）的 Activity 数
     */
    private int startedCount = 0;
    /**
     * 本次进入前台的时间，护眼计时用
     */
    private long foregroundTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        _this = this;
        ToastUtils.setContext(this);
        // Every SmartRefreshLayout created after this gets a classic header and footer unless it
        // sets its own. Registering here, before any layout is inflated, is what lets the default
        // apply.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
        x.Ext.init(this);
        CrashHandler.getInstance().init(this);
        // Analytics pre-init runs on every start with the manifest channel, ahead of the privacy
        // check further down.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getChannel(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the first start after all pages have stopped resets the timer, so moving
                // between pages keeps one session. Example: A starts (count 0→1, time set), B
                // starts (1→2), A stops (2→1), and the session start time is unchanged.
                if (startedCount == 0) {
                    foregroundTime = System.currentTimeMillis();
                }
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching 0 means no page is visible; isAppIsInBackground and getHuyanTime both
                // read this state.
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing here keeps destroyed activities out of the list that the finish helpers
                // walk.
                activities.remove(activity);
            }
        });
        //用户已同意隐私政策，初始化语音和统计（首次启动在 MainActivity 同意后初始化）
        ConfigFileUtils commonConfig = ConfigFileUtils.getInstance(this, Constants.getConfigPath(this) + "/common_config");
        // The flag is read from the common_config file under the config path and defaults to
        // false, so a launch without it skips speech and collector setup.
        if (commonConfig.getBoolean("showedPrivacy", false)) {
            SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
            CollectorUtils.init(this);
        }
    }

    /**
     * 渠道名（AndroidManifest 中的 CHANNEL_VALUE）
     */
    public static String getChannel(Context context) {
        try {
            // Reads CHANNEL_VALUE from application meta-data. Bundle.getString yields null when
            // the key is missing; the empty string comes back only when metaData is null or the
            // package lookup fails.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString("CHANNEL_VALUE");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否讯飞渠道
     */
    public static boolean isXunfei(Context context) {
        // Calling equals on the constant means a null channel simply gives false.
        return XUNFEI_CHANNEL.equals(getChannel(context));
    }

    /**
     * 应用是否在后台（没有处于前台的页面）
     */
    public static boolean isAppIsInBackground(Context context) {
        // A count of zero or below counts as background.
        return ((MyApplication) context.getApplicationContext()).startedCount <= 0;
    }

    /**
     * 屏幕真实高度（含导航栏）
     */
    public static int getHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system decorations such as the navigation bar, unlike
        // getMetrics.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 本次连续使用时长（秒），护眼计时显示
     */
    public long getHuyanTime() {
        // In the background there is no running session, so 0 is returned instead of time elapsed
        // since a stale start.
        if (startedCount <= 0) {
            return 0;
        }
        // Whole seconds, truncated: for example, 61999 ms gives 61.
        return (System.currentTimeMillis() - foregroundTime) / 1000;
    }

    /**
     * 关闭除 current 以外的所有页面
     */
    public void finishOther(Activity current) {
        // Iterates a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != current) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭指定类的页面
     */
    public void finishActiviByClass(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match only; subclasses of clazz are left open.
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /**
     * 指定类的页面是否已打开（未关闭）
     */
    public boolean openedActivity(Class<? extends Activity> clazz) {
        for (Activity activity : activities) {
            // Pages that are already finishing stay in the list until destroyed, so they are
            // skipped here.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The process is killed right after finish is requested, so the pages' later lifecycle
        // callbacks may never run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
