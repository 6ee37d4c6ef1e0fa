/*
 * Counts a logged-in user's foreground seconds each day, keeps them in a JSON map inside the
 * "config" file keyed by userId, and posts them to the analytics endpoint. onCreate loads the
 * stored count through loadUseTime and starts a one-second ticker on the service's Handler. Each
 * tick adds a second while a user id is stored and the app is in front, and every 600 counted
 * ticks it reports the total. onStartCommand handles intent actions that report, log out, handle
 * server maintenance, or restart the ticker and refetch the common configuration. The ticker,
 * loadUseTime, the action handlers and the network callbacks all share useTime, userUseTime and
 * allUseTime.
 */
package com.zendabex.student.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zendabex.student.base.ConfigBean;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.homepage.SettingsActivity;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.DeviceUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.UpdateUtils;
import com.zendabex.student.utils.ZoneUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerService extends Service{
    private MyApplication app;
    private ConfigFileUtils config;
    private static final String TAG = "TimerService";
    /**
     * Seconds counted for the current user's current day; each counted tick adds one, and
     * setUseTime(0) zeroes it before every reload.
     */
    private int useTime=0;// 使用时长
    /**
     * Day keys are compared as plain strings, so stored and current dates must both come from this
     * year-month-day pattern in the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The entry for the current userId, holding "useTime" and, once stamped, "serviceDate"; the
     * same object sits inside allUseTime, so changes to it appear when allUseTime is serialized.
     */
    private JSONObject userUseTime;
    /**
     * Map from userId to per-user entries, parsed from and written back to the "useTime" config
     * string.
     */
    private JSONObject allUseTime;

    /**
     * These action strings are matched in the onStartCommand switch; ACTION_GROWUP has no break
     * and runs on into the ACTION_REPORT case.
     */
    public static final String ACTION_RESTART = "TimerService.restart";
    public static final String ACTION_RESET = "TimerService.reset";
    public static final String ACTION_GROWUP = "TimerService.growup";
    public static final String ACTION_REPORT = "TimerService.report";
    public static final String ACTION_MAINTAINED = "TimerService.maintained";
    public static final String CHANNEL_ID = "nyd001";

    //声明开启前台服务的方法
    private void setupForeground() {
        // Only API 26 and above get a channel and a startForeground call; on older versions the
        // service keeps running as an ordinary started service.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //判断安卓版本
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, app.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);//设置启用前台服务，channel的级别为高
            notificationManager.createNotificationChannel(channel);
            // The notification carries only the channel id and sets no title, text or icon.
            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build(); //创建前台服务通知
            // Uses notification id 1; stopForeground(true) in onDestroy removes it again.
            startForeground(1, notification);
        }
    }

    /**
     * 格式化当天时间
     * @param timeMillis 毫秒
     */
    private String formatDate( long timeMillis){
        // Turns epoch milliseconds into the day string that serves as the "serviceDate" value.
        return dateFormat.format(new Date(timeMillis));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    private void fetchCommonConfig(){
        // Uses a "common_config" file separate from the "config" file used everywhere else; it
        // stores showExamBar and twice_like_coin.
        final ConfigFileUtils commonConfig = ConfigFileUtils
                .getInstance(this, Constants.getConfigPath(this) + "/common_config");
        MyHttpUtils.requestGet(this, false, Constants.BaseUrl + "/v1/settings/common_conf", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("重新获取通用配置：" + data);
                // Only a response that passes isSuccess is parsed; its "result" field is
                // deserialized into ConfigBean, and a failed request does nothing.
                if (MyHttpUtils.isSuccess(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);// 整个json
                        String result = jsonObject.optString("result");
                        final ConfigBean bean = GsonUtils.fromJson(result, ConfigBean.class);

                        if (bean != null) {
                            // Each static Constants URL is replaced only when the server sends a
                            // non-empty value, so otherwise the existing value stays.
                            if (!TextUtils.isEmpty(bean.getBuy())) {
                                Constants.Buy = bean.getBuy();
                            }
                            if (!TextUtils.isEmpty(bean.getPrivacy())) {
                                Constants.Privacy = bean.getPrivacy();
                            }
                            if (!TextUtils.isEmpty(bean.getAgreement())) {
                                Constants.Agreement = bean.getAgreement();
                            }
                            if (!TextUtils.isEmpty(bean.getHelp())) {
                                Constants.FAQUrl = bean.getHelp();
                            }
                            if (!TextUtils.isEmpty(bean.getUpload())) {
                                Constants.UploadPrivacy = bean.getUpload();
                            }
                            if (!TextUtils.isEmpty(bean.getAppweb())) {
                                Constants.BaseAppWeb = bean.getAppweb();
                            }
                            // 判断预发布版服务器
                            if (!TextUtils.isEmpty(bean.getAppweb_pre())) {
                                // Runs after the appweb assignment, so in the ENV_STG_PRD
                                // environment the pre-release base overrides it.
                                if (config.getString("Environment", "").equals("ENV_STG_PRD")) {
                                    Constants.BaseAppWeb = bean.getAppweb_pre();
                                }
                            }

                            String showExamBar = bean.getShowExam();// 是否显示考试栏
                            int twice_like_coin = bean.getTwice_like_coin();
                            // Stores true only when showExam equals "true" ignoring case: "TRUE"
                            // gives true, and "yes" gives false.
                            commonConfig.edit().putBoolean("showExamBar", "true".equals(showExamBar.toLowerCase())).commit();
                            commonConfig.edit().putInt("twice_like_coin", twice_like_coin).commit();

                            // 检查活动配置文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getFrame() != null) {
                                UpdateUtils.updateActivityConf(getApplicationContext(),
                                        bean.getCheck().getFrame().getCheck(),
                                        bean.getCheck().getFrame().getUrl());
                            }
                            // 检查词典配置文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getGlossary() != null) {
                                UpdateUtils.updateGlossaryJson(getApplicationContext(),
                                        bean.getCheck().getGlossary().getCheck(),
                                        bean.getCheck().getGlossary().getUrl());
                            }

                            // 检查评论配置文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getComment_conf() != null) {
                                UpdateUtils.updateCommentConf(getApplicationContext(),
                                        bean.getCheck().getComment_conf().getCheck(),
                                        bean.getCheck().getComment_conf().getUrl());
                            }

                            // 检查中国静态省市区信息文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getChina() != null) {
                                // The local check value arrives asynchronously, and the file is
                                // downloaded only when it differs from the server's check value; a
                                // failed local read does nothing.
                                ZoneUtils.getCheck(getApplicationContext(), new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String local) {
                                        if (!bean.getCheck().getChina().getCheck().equals(local)) {
                                            UpdateUtils.updateChinajson(getApplicationContext(),
                                                    bean.getCheck().getChina().getUrl());
                                        } else {
                                            LogUtils.e("静态省市区信息文件已是最新");
                                        }
                                    }

                                    @Override
                                    public void onFail(ErrorResult errorResult) {
                                    }
                                });
                            }

                            // 检查评分规则文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getScore_opt() != null) {
                                // Same pattern as the province data: the score rule file is
                                // downloaded only when the locally read check value differs from
                                // the server's.
                                KHScoreUtils.getCheck(getApplicationContext(), new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String local) {
                                        if (!local.equals(bean.getCheck().getScore_opt().getCheck())) {
                                            UpdateUtils.updateKHScoreRuleJson(getApplicationContext(),
                                                    bean.getCheck().getScore_opt().getUrl());
                                        } else {
                                            LogUtils.e("星禾评分规则文件已是最新");
                                        }
                                    }

                                    @Override
                                    public void onFail(ErrorResult errorResult) {
                                    }
                                });
                            }
                            // 检查商城使用文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getShop_conf() != null) {
                                UpdateUtils.updateShopConf(getApplicationContext(),
                                        bean.getCheck().getShop_conf().getCheck(),
                                        bean.getCheck().getShop_conf().getUrl());
                            }

                            // 检查商城道具配置文件是否需要更新
                            if (bean.getCheck() != null && bean.getCheck().getItem_conf() != null) {
                                UpdateUtils.updateShopItemConf(getApplicationContext(),
                                        bean.getCheck().getItem_conf().getCheck(),
                                        bean.getCheck().getItem_conf().getUrl());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
            }
        });
    }
    // 加载使用时长
    private void loadUseTime(){
        // An empty or malformed stored string fails to parse and starts an empty map.
        try {
            allUseTime = new JSONObject(config.getString("useTime",""));
        } catch (JSONException e) {
            allUseTime = new JSONObject();
        }
        // Looks up the entry under whatever userId currently holds; if there is none, it inserts
        // {"useTime":0} into the map for that key.
        if(allUseTime.has(config.getString("userId",""))){
            try {
                userUseTime = allUseTime.getJSONObject(config.getString("userId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            userUseTime = new JSONObject();
            try {
                userUseTime.put("useTime",0);
                allUseTime.put(config.getString("userId", ""), userUseTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // 如果不是同一天
            if(userUseTime.has("serviceDate") && !formatDate(System.currentTimeMillis()).equals(userUseTime.getString("serviceDate"))){
                LogUtils.e(TAG,"如果不是同一天");
                // 把缓存写入至服务器
                useTime = userUseTime.getInt("useTime");
                // With no user id, the previous day's count stays loaded and nothing is posted.
                if ((!TextUtils.isEmpty(config.getString("userId", "")))) {
                    postServiceLength((System.currentTimeMillis())/1000,userUseTime.getString("serviceDate"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // postServiceLength calls this callback after both success and
                            // failure, so the rollover reset happens either way.
                            useTime =0;
                            try {
                                userUseTime.put("useTime", 0);
                                userUseTime.put("serviceDate",formatDate(System.currentTimeMillis()));
                                config.edit().putString("useTime",allUseTime.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else{
                LogUtils.e(TAG,"如果是同一天");
                // Continues from the stored value: a stored 300 makes the next counted tick 301.
                useTime = userUseTime.getInt("useTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts foreground ticks since the last periodic report; it is kept apart from useTime, so
     * zeroing useTime does not shift the reporting cycle.
     */
    long tickCount = 0;
    int tickInterval = 1 * 1000;//每秒检查一次
    private Handler handler = new Handler();
    /**
     * Reposts itself after every run, so one post keeps the loop alive until removeCallbacks in
     * onDestroy or ACTION_RESTART.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // 记录使用时间
            tickUseTime();
            handler.postDelayed(this, tickInterval);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MyApplication) getApplication();
        config = ConfigFileUtils.getInstance(this,
                Constants.getConfigPath(this) + "/config");
        loadUseTime();
        // The first tick runs one second after creation, after loadUseTime has prepared
        // userUseTime.
        handler.postDelayed(ticker,tickInterval);
    }

    /**
     * A second is counted only when a user id is stored and the app is not in the background, so
     * useTime measures foreground time in tickInterval steps.
     */
    public void tickUseTime(){
        // 只记录登录用户的使用时间
        if(!TextUtils.isEmpty(config.getString("userId",""))){
            // 仅记录前台状态的使用时间
            if(!MyApplication.isAppIsInBackground(getApplicationContext())){
                useTime++;
                tickCount++;
                try {
                    // 每秒记录一次
                    userUseTime.put("useTime",useTime);
                    // Writes the map on every counted tick so the stored "useTime" string follows
                    // the counter.
                    allUseTime.put(config.getString("userId", ""),userUseTime);
                    config.edit().putString("useTime",allUseTime.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //tick600s 上报一次
                if(tickCount % 600 == 0){
                    tickCount = 0;
                    reportUseTime(System.currentTimeMillis()/1000,null);
                }
            }
        }

    }

    public void setUseTime(int useTime){
        // Changes only the in-memory counter; the stored entry keeps its old value until the next
        // tick or a reload.
        this.useTime = useTime;
    }

    public void reportUseTime(long timestamp,View.OnClickListener listener){
        // A null date makes postServiceLength derive serviceDate from the timestamp itself.
        postServiceLength(timestamp,null,listener);
    }


    /**
     * 记录使用时长
     */
    public void postServiceLength(long timestamp,String date,final View.OnClickListener listener) {
        // Expects timestamp in seconds and sends the current useTime as serviceTime.
        JSONObject body = new JSONObject();
        try {
            // The device id is the unique id joined with the stored loginTime (default 0): id
            // "abc" with loginTime 1700 gives "abc1700".
            body.put("deviceId", DeviceUtils.getUniqueId(getApplicationContext())
                    + config.getLong("loginTime", 0));
            body.put("timestamp", timestamp);
            body.put("serviceTime", useTime);
            body.put("serviceDate", formatDate(System.currentTimeMillis()));
            // The serviceDate set just above is always replaced here: a blank date gives the day
            // of timestamp * 1000 milliseconds, and otherwise the given date is used as it is.
            if(TextUtils.isEmpty(date)){
                body.put("serviceDate", formatDate(timestamp * 1000));
            }else{
                body.put("serviceDate", date);
            }
            // Produces a string of the form "android/<release>/<model>".
            body.put("deviceType", "android/" + Build.VERSION.RELEASE + "/"
                    + Build.MODEL);

            // Any exception while building or sending the request is caught below, and in that
            // case the listener is never called.
            MyHttpUtils.requestPost(this, false, Constants.BaseUrl + "/v1/analyze/service_length",
                    body.toString(), new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            LogUtils.e(TAG,"记录使用时长返回:"+data);
                            if (MyHttpUtils.isSuccess(data)) {
                                // Teacher accounts skip the daily-task check.
                                if(!config.getBoolean("isTeacher",false)){
                                    try {
                                        JSONObject jsonData = new JSONObject(data);
                                        JSONObject jsonResult = jsonData
                                                .optJSONObject("result");
                                        long duration = jsonResult
                                                .optLong("serviceTime");
                                        // 学习时长任务提示
                                        if (!config.getBoolean(config.getString("mobile","") + "checked",false) && duration >= 20 * 60) {
                                            config.edit().putBoolean(config.getString("mobile","") + "checked",true).commit();
                                            ToastUtils.show("今日学习时长任务已完成");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Runs whether or not isSuccess passed; the listener follows, so
                            // callers always get control back after a response.
                            config.edit().putString("useTime",allUseTime.toString());
                            if(listener != null){
                                listener.onClick(null);
                            }

                        }

                        @Override
                        public void onFail(ErrorResult errorResult) {
                            LogUtils.e(TAG,"记录用户时长失败");
                            // Failure also calls the listener, so logout and rollover steps still
                            // go ahead when the post fails.
                            if(listener != null){
                                listener.onClick(null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick loop before leaving the foreground state.
        handler.removeCallbacks(ticker);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enters the foreground state on every delivered start command, before any action is
        // handled.
        setupForeground();
        if(intent!= null){
            String action = intent.getAction();
            // A null intent or a null action skips all action handling.
            if(action == null)
                return super.onStartCommand(intent, flags, startId);
            switch (action){
                case ACTION_RESET:
                    LogUtils.e(TAG, "action reset...");
                    // Logout: the current count is posted first, and the callback (run on success
                    // or failure) clears the config except for mobile, zeroes the counter and
                    // reloads. After 200 ms it opens LoginActivity in a new task and finishes
                    // SettingsActivity.
                    reportUseTime(System.currentTimeMillis()/1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String mobile = config.getString("mobile", "");
                            ConfigFileUtils.Editor editor = config.edit();
                            editor.clear();
                            editor.putString("mobile", mobile);
                            setUseTime(0);
                            loadUseTime();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent1  = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                    app.finishActiviByClass(SettingsActivity.class);
                                }
                            },200);

                        }
                    });
                    break;
                case ACTION_RESTART:
                    LogUtils.e(TAG,"action restart...");
                    // 停止当前定时器
                    handler.removeCallbacks(ticker);
                    // 重置状态
                    setUseTime(0);
                    // Reloads the entry for whatever userId is now stored, then refreshes the
                    // common configuration before the ticker resumes.
                    loadUseTime();
                    // 重新加载common_comfig
                    fetchCommonConfig();
                    handler.postDelayed(ticker,tickInterval);

                    break;
                case ACTION_MAINTAINED:
                    LogUtils.e(TAG, "action maintained...");
                    // Maintenance clears the config like logout but does not post the count first.
                    // It opens LoginActivity with CLEAR_TOP and the extra maintained=true after
                    // 200 ms.
                    String mobile = config.getString("mobile", "");
                    ConfigFileUtils.Editor editor = config.edit();
                    editor.clear();
                    editor.putString("mobile", mobile);
                    setUseTime(0);
                    loadUseTime();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent1  = new Intent(getApplicationContext(), LoginActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtra("maintained", true);
                            startActivity(intent1);
                        }
                    },200);
                    break;
                case ACTION_GROWUP:
                    LogUtils.e(TAG, "action growup...");
                    // update useTime
                    reportUseTime(System.currentTimeMillis()/1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // 继续执行 report 的处理
                case ACTION_REPORT:
                    LogUtils.e(TAG,"action report...");
                    // Stamps the entry with the current count and today's date and writes the map,
                    // then posts only if a user is logged in; the milliseconds are divided by 1000
                    // because the server timestamp is in seconds.
                    long durationTime = System.currentTimeMillis();
                    try {
                        userUseTime.put("useTime",useTime);
                        userUseTime.put("serviceDate",formatDate(durationTime));
                        allUseTime.put(config.getString("userId", ""),userUseTime);
                        config.edit().putString("useTime",allUseTime.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 只记录登录用户的使用时间
                    if(!TextUtils.isEmpty(config.getString("userId",""))) {
                        reportUseTime(durationTime / 1000,null);
                    }
                    break;
            }
        }
        // Every path, including each handled action, returns the superclass result.
        return super.onStartCommand(intent, flags, startId);
    }

}
