/*
 * Runs the settings screen: it restores toggle states and the avatar from stored preferences,
 * sends row taps to a single click handler, and keeps the weekly-report switch in step with the
 * server. Turning the weekly report on posts the new state and, in parallel, fetches the WeChat
 * binding status, which decides the subscribe dialog's mode. In bind mode, the dialog authorizes
 * through UMShareAPI, PUTs the profile to the server, and then reopens itself in copy mode. In
 * onCreate, findView must run after setContentView and before any click, because it binds the
 * views and creates shareApi. The cache size is measured on a worker thread, and an avatar refresh
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zendabex.student.homepage;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallaria.student.view.ui.settings.AboutUsActivity;
import com.tallaria.student.view.ui.settings.FeedBackActivity;
import com.zendabex.student.R;
import com.zendabex.student.account_switch.AccountSwitchActivity;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.HuyanHelpDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.WeeklyHelpDialog;
import com.zendabex.student.dialog.WeeklySubscribeDialog;
import com.zendabex.student.homepage.bean.ThridStatusBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.service.TimerService;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.StringUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one switch in onClick handles every view that findView
 * registers through ViewSetUtils.setOnClick; only the feedback row gets its own anonymous
 * listener.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    ImageView backView;
    ViewGroup clearCacheView, logoutView, accountSafeView, accountSwitchView, helpView, aboutUsView;
    ImageView avatarView;
    TextView cacheSizeView;
    ViewGroup huyanHelpView;
    ImageView huyanSwitchView;
    /**
     * Mirrors the "isOpenHuyan" boolean in the "huyan" config file; it is read in findView and
     * flipped and saved together in onClick.
     */
    private boolean huyanOpen;
    private HuyanHelpDialog huyanHelpDialog;
    /**
     * Bound to the main looper so the cache-clearing worker thread can post its UI updates back to
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    // 周报订阅相关
    ViewGroup weeklyView, weeklyHelpView;
    ImageView weeklySwitchView;
    private WeeklySubscribeDialog weeklySubscribeDialog;
    private WeeklyHelpDialog weeklyHelpDialog;
    /**
     * 1 means subscribed and any other value means off; mirrors "receive_weekly_report" in sp and
     * changes only through applyWeeklyState.
     */
    private int weeklyReportState;

    /**
     * Logs an analytics event, then posts {"isOpen": n} to the server; for example, 0 logs type
     * "close_push" and posts {"isOpen":0}. Local state changes only in onSuccess, so a failed
     * request leaves the stored value and the switch icon as they were.
     */
    private void setWeeklyPush(int isOpen) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("type", isOpen == 1 ? "open_push" : "close_push");
        CollectorUtils.OnEvent(context, "study_weekly_setting", eventMap);

        JSONObject object = new JSONObject();
        try {
            object.put("isOpen", isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/weekly/open_receive", object.toString(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Applied only after the server has acknowledged, so the switch never shows a
                // state the server rejected over the network.
                applyWeeklyState(isOpen);
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, getString(R.string.network_fail));
            }
        });
    }

    /**
     * commit() writes the preference synchronously before the field and icon are updated, so the
     * stored value, weeklyReportState and the icon all agree once this returns.
     */
    private void applyWeeklyState(int isOpen) {
        sp.edit().putInt("receive_weekly_report", isOpen).commit();
        weeklyReportState = isOpen;
        weeklySwitchView.setImageResource(weeklyReportState == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
    }

    /**
     * Reuses one dialog instance and dismisses it first if it is showing, so repeated calls never
     * stack dialogs. true means the account is already bound to WeChat: tapping copies a name and
     * opens WeChat. false means tapping starts bindWechat, which on success calls back here with
     * true.
     */
    private void showWeeklySubscribe(boolean showDialogOrToast) {
        if (weeklySubscribeDialog == null) {
            weeklySubscribeDialog = new WeeklySubscribeDialog(context);
        }
        if (weeklySubscribeDialog.isShowing()) {
            weeklySubscribeDialog.dismiss();
        }
        weeklySubscribeDialog.setJumpMode(showDialogOrToast);

        weeklySubscribeDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The install check comes first in both modes, so neither the copy nor the binding
                // happens without the WeChat client.
                if (!shareApi.isInstall(context, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.show(context, "请先安装微信客户端!");
                    return;
                }
                if (showDialogOrToast) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("type", "copy_name");
                    CollectorUtils.OnEvent(context, "study_weekly_setting", eventMap);

                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the fixed text on the clipboard under the label "example" before WeChat
                    // is opened, so the user can paste it there.
                    ClipData clipData = ClipData.newPlainText("example", "示例书苑");
                    clipboardManager.setPrimaryClip(clipData);

                    // Launches WeChat's launcher activity by explicit component in a new task; if
                    // the component cannot be found, the exception is only logged and the
                    // clipboard has already been set.
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("type", "bind_wechat");
                    CollectorUtils.OnEvent(context, "study_weekly_setting", eventMap);
                    bindWechat();
                }
            }
        });
        weeklySubscribeDialog.show();
    }

    /**
     * Assigned at the end of findView; the subscribe dialog's click handler and bindWechat both
     * rely on it being non-null.
     */
    UMShareAPI shareApi;

    /**
     * Shows a loading dialog and asks UMShareAPI for the WeChat profile; onComplete, onError and
     * onCancel each dismiss the loading dialog. On completion, the profile map is turned into a
     * JSON body and PUT to the users auth endpoint.
     */
    private void bindWechat() {
        LoadingDialog.showLoading(context);
        shareApi.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                LogUtils.e(share_media + "绑定返回!");
                LoadingDialog.dismissLoading();
                try {
                    JSONObject object = new JSONObject();
                    object.put("platform", "weixin");
                    JSONObject auth = new JSONObject();
                    // Maps UMShareAPI result keys to server field names: accessToken becomes
                    // access_token and expiration becomes expires_in. A key missing from the map
                    // gives null, and Android's JSONObject.put with a null value leaves that field
                    // out.
                    auth.put("access_token", map.get("accessToken"));
                    auth.put("expires_in", map.get("expiration"));
                    auth.put("openid", map.get("openid"));
                    auth.put("unionid", map.get("unionid"));
                    object.put("auth", auth);
                    // The bound phone number comes from sp and defaults to an empty string when
                    // none is stored.
                    object.put("mobile", sp.getString("mobile", ""));
                    object.put("nickName", map.get("name"));
                    object.put("avatar", map.get("iconurl"));
                    object.put("gender", map.get("gender"));
                    LogUtils.e("绑定" + share_media + "参数:" + object.toString());
                    MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", object.toString(), new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            LogUtils.e("绑定第三方返回:" + data);
                            // A successful HTTP call can still carry a failed result in its body,
                            // which MyHttpUtils.isSuccess checks before the success toast.
                            if (!MyHttpUtils.isSuccess(data)){
                                ToastUtils.show(context, getString(R.string.bind_fail));
                                return;
                            }
                            ToastUtils.showSuccess(context, getString(R.string.bind_success));
                            // After a confirmed binding, the dialog reopens in copy mode so the
                            // user can go straight to WeChat.
                            showWeeklySubscribe(true);
                        }

                        @Override
                        public void onFail(ErrorResult error) {
                            MyHttpUtils.onError(context, error, getString(R.string.network_fail));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "获取第三方用户信息失败");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LoadingDialog.dismissLoading();
                ToastUtils.show(context, getString(R.string.bind_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LoadingDialog.dismissLoading();
                ToastUtils.show(context, getString(R.string.bind_cancel));
            }
        });

    }

    /**
     * GETs the binding status with the stored mobile appended to the path, parses it into
     * ThridStatusBean and opens the subscribe dialog with isWeixin as its mode. A null bean or
     * null result shows nothing at all.
     */
    private void fetchThirdStatus() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v2/users/third/status/" + sp.getString("mobile", ""), "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("获取第三方绑定状态返回:" + data);
                ThridStatusBean thridStatusBean = GsonUtils.fromJson(data, ThridStatusBean.class);
                if (thridStatusBean != null && thridStatusBean.getResult() != null) {
                    showWeeklySubscribe(thridStatusBean.getResult().isWeixin());
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                // On network failure, dismisses any loading dialog and reports through
                // MyHttpUtils.onError, with network_fail as the fallback text.
                LoadingDialog.dismissLoading();
                MyHttpUtils.onError(context, error, getString(R.string.network_fail));
            }
        });
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. It also restores both toggles from storage, so their icons are correct before the
     * first tap.
     */
    private void findView() {
        backView = (ImageView) findViewById(R.id.back);
        clearCacheView = (ViewGroup) findViewById(R.id.clear_cache);
        logoutView = (ViewGroup) findViewById(R.id.logout);
        accountSafeView = (ViewGroup) findViewById(R.id.account_safe);
        cacheSizeView = (TextView) findViewById(R.id.cache_size);
        accountSwitchView = (ViewGroup) findViewById(R.id.account_switch);
        avatarView = (ImageView) findViewById(R.id.current_avatar);
        huyanHelpView = findViewById(R.id.huyan_help);
        huyanSwitchView = findViewById(R.id.huyan_switch);
        aboutUsView = (ViewGroup) findViewById(R.id.about_us);
        helpView = (ViewGroup) findViewById(R.id.help);

        weeklyView = (ViewGroup) findViewById(R.id.weekly);
        weeklyHelpView = findViewById(R.id.weekly_help);
        weeklySwitchView = findViewById(R.id.weekly_switch);

        // Missing config defaults to false, so a fresh install shows eye mode off.
        huyanOpen = ConfigFileUtils.getInstance(context, "huyan").getBoolean("isOpenHuyan", false);
        huyanSwitchView.setImageResource(huyanOpen ? R.mipmap.switch_on : R.mipmap.switch_off);

        // Defaults to 0, so the weekly switch starts off until the server has confirmed a
        // subscription.
        weeklyReportState = sp.getInt("receive_weekly_report", 0);
        weeklySwitchView.setImageResource(weeklyReportState == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);

        // All of these route to onClick's switch; weeklyView itself is not clickable, only its
        // help and switch children are.
        ViewSetUtils.setOnClick(this, backView, clearCacheView, logoutView, accountSafeView, accountSwitchView, huyanHelpView, huyanSwitchView, helpView, aboutUsView, weeklyHelpView, weeklySwitchView);
        this.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FeedBackActivity.class));
            }
        });
        // Teacher accounts never see the weekly-report row; any other account, or a missing flag,
        // shows it.
        weeklyView.setVisibility(sp.getBoolean("isTeacher", false) ? View.GONE : View.VISIBLE);
        if (MyApplication.isXunfei(context)) {
            helpView.setVisibility(View.GONE);
        }
        loadAvatar();
        shareApi = UMShareAPI.get(context);
    }

    /**
     * Shows the placeholder drawable when the stored avatar is missing or empty, and otherwise
     * loads the stored value. Called from findView and again from refreshReceiver after an account
     * switch.
     */
    private void loadAvatar() {
        String avatar = sp.getString("avatar", "");
        if (TextUtils.isEmpty(avatar)) {
            MyBitmapUtils.display(avatarView, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatarView, avatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.clear_cache:
                // The button labelled "清除缓存" is wired through setCancelListener and performs the
                // clearing, while the "取消" button (the confirm listener) only dismisses.
                CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitleText("做了一部分的加油，清除缓存后需要重新做哦~");
                dialog.setCancelText("清除缓存");
                dialog.setConfirmText("取消");
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                });
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        // Homework history is cleared on the UI thread before the loading dialog
                        // appears and the file work moves to a background thread.
                        HomeworkHistoryUtils.clear(context);
                        LoadingDialog.showLoadingWithText(context, "正在清除...");
                        // File deletion and Glide's clearDiskCache run on a worker thread, because
                        // Glide requires disk-cache clearing off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.removeAllFileInDir(Constants.getImageCacheDirPath(context));
                                FileUtils.removeAllFileInDir(Constants.getLrcCacheDirPath(context));
                                FileUtils.removeAllFileInDir(Constants.getXmlPath(context));
                                FileUtils.removeAllFileInDir(Constants.getPcmPath(context));
                                FileUtils.removeAllFileInDir(Constants.getHomeworkXmlPath(context));
                                FileUtils.removeAllFileInDir(Constants.getHomeworkPcmPath(context));
                                FileUtils.removeAllFileInDir(Constants.getDubbingXmlsPath(context));
                                FileUtils.removeAllFileInDir(Constants.getDubbingPcmPath(context));
                                FileUtils.removeAllFileInDir(Constants.getSpeechPath(context));
                                FileUtils.removeAllFileInDir(Constants.getApkPath(context));
                                FileUtils.removeAllFileInDir(Constants.getChartsPath(context));
                                FileUtils.removeAllFileInDir(Constants.getLrcCacheDirPath(context));
                                FileUtils.removeAllFileInDir(Constants.getExamXmlPath(context));
                                FileUtils.removeAllFileInDir(Constants.getExamCachePath(context));
                                FileUtils.removeAllFileInDir(Constants.getExamPcmPath(context));
                                PracticeHistoryUtils.removeAllHistory(context);
                                Glide.get(getApplicationContext()).clearDiskCache();
                                // Glide's clearMemory must run on the main thread, so it is posted
                                // back through handler. The size label is set to "0.0MB" directly
                                // rather than measured again.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.get(getApplicationContext()).clearMemory();
                                        LoadingDialog.dismissLoading();
                                        ToastUtils.show(context, "缓存清除成功");
                                        cacheSizeView.setText("0.0MB");
                                    }
                                });
                            }
                        }).start();
                    }
                });
                dialog.show();

                break;
            case R.id.logout:
                // Removes the stored download "queue" entry, then sends the "TimerService.reset"
                // action to TimerService.
                ConfigFileUtils.getInstance(context, "downloadProgress").edit().remove("queue").commit();
                Intent intent = new Intent(context, TimerService.class);
                intent.setAction("TimerService.reset");
                // From API 26, starting a service from the app's context uses
                // startForegroundService, and the service must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                break;


            case R.id.account_switch:
                startActivity(new Intent(context, AccountSwitchActivity.class));
                break;
            case R.id.about_us:
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.account_safe:
                startActivity(new Intent(context, AccountSafeActivity.class));
                break;
            case R.id.help:
                Intent intent1 = new Intent(context, WebActivity.class);
                intent1.putExtra("title", getResources().getString(R.string.help));
                intent1.putExtra("url", Constants.FAQUrl);
                startActivity(intent1);
                break;
            case R.id.huyan_help:
                // Created lazily, and dismissed before show so that repeated taps leave only one
                // instance visible.
                if (huyanHelpDialog == null) {
                    huyanHelpDialog = new HuyanHelpDialog(context);
                }
                if (huyanHelpDialog.isShowing()) {
                    huyanHelpDialog.dismiss();
                }
                huyanHelpDialog.show();
                break;
            // The event type and the icon both describe the new state, which is the negation of
            // huyanOpen. For example, huyanOpen false logs "on", shows switch_on, calls
            // toggleHuyanTimerLabel(true), and then stores true.
            case R.id.huyan_switch:
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("type", huyanOpen ? "off" : "on");
                CollectorUtils.OnEvent(context, "huyan_toggle", eventMap);
                huyanSwitchView.setImageResource(huyanOpen ? R.mipmap.switch_off : R.mipmap.switch_on);

                toggleHuyanTimerLabel(!huyanOpen);
                huyanOpen = !huyanOpen;
                ConfigFileUtils.getInstance(context, "huyan").edit().putBoolean("isOpenHuyan", huyanOpen).commit();
                break;
            // Turning the switch off only posts 0. Turning it on fires setWeeklyPush(1) and
            // fetchThirdStatus together without waiting, so the subscribe dialog's mode depends on
            // the binding status and not on whether the open request succeeded.
            case R.id.weekly_switch:
                if (weeklyReportState == 1) {
                    setWeeklyPush(0);
                } else {
                    setWeeklyPush(1);
                    fetchThirdStatus();
                }
                break;
            // Logs the help event first, then reuses the single help dialog with the same
            // dismiss-then-show pattern.
            case R.id.weekly_help:
                Map<String, Object> map = new HashMap<>();
                map.put("type", "help");
                CollectorUtils.OnEvent(context, "study_weekly_setting", map);
                if (weeklyHelpDialog == null) {
                    weeklyHelpDialog = new WeeklyHelpDialog(context);
                }
                if (weeklyHelpDialog.isShowing()) {
                    weeklyHelpDialog.dismiss();
                }
                weeklyHelpDialog.show();
                break;
        }
    }

    /**
     * findView runs right after setContentView, so the views and shareApi exist before the size
     * thread or any receiver can touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findView();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sums the sizes of the listed cache directories off the main thread, because
                // walking the files can be slow.
                final double cacheSize = FileUtils.getFileSize(Constants.getImageCacheDirPath(context), Constants.getLrcCacheDirPath(context), Constants.getXmlPath(context), Constants.getPcmPath(context), Constants.getHomeworkXmlPath(context), Constants.getDubbingXmlsPath(context), Constants.getDubbingPcmPath(context), Constants.getSpeechPath(context), Constants.getApkPath(context), Constants.getChartsPath(context), Constants.getLrcCacheDirPath(context));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Formats the total with StringUtils.formatDouble2 and appends "MB";
                        // runOnUiThread is required because TextView must be updated on the main
                        // thread.
                        cacheSizeView.setText(StringUtils.formatDouble2(cacheSize) + "MB");
                    }
                });
            }
        }).start();
        // Listens on the local bus for "RefreshWhenAccountSwitch" so the avatar updates when
        // another screen switches accounts; it is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("RefreshWhenAccountSwitch"));
    }

    /**
     * Ignores the intent's contents and simply reloads the avatar from sp, which by then holds the
     * new account's value.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAvatar();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so the bus no longer holds this finished activity or calls
        // loadAvatar on it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }
}
