/*
 * Runs the app's startup: it fetches common settings from the server, copies their URLs into
 * Constants, asks for privacy consent on first run, shows a first-run guide, checks for an app
 * update, then migrates legacy external storage before opening login or the homepage. Control
 * passes onCreate → requestCommonConfig → (privacy dialog) → showMainGuide and checkVersionUpdate
 * → checkStorageMigration → openLogin or openHomepage. The guideShowing flag decides which of two
 * callers starts the migration: the version check when no guide is shown, or the guide's end
 * callback when it is. A failed settings, version or update-info request shows a dialog that
 * closes the activity when dismissed. The sp and common_config preferences hold the flags that
 * make each step run once across launches.
 */
package com.zendabex.student;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.SpeechUtility;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.ConfigBean;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.dialog.PrivacyAlertDialog;
import com.zendabex.student.dialog.PrivacyHintAlertDialog;
import com.zendabex.student.dialog.PromptDialog;
import com.zendabex.student.dialog.UpdateDialog;
import com.zendabex.student.dialog.bean.UpdateBean;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.CustomIndicator;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.HomeworkHistoryUtils;
import com.zendabex.student.utils.KHScoreUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.PracticeHistoryUtils;
import com.zendabex.student.utils.StorageFileManager;
import com.zendabex.student.utils.UpdateUtils;
import com.zendabex.student.utils.ZoneUtils;
import com.zhy.autolayout.utils.AutoUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses sp, common_config and context inherited from BaseActivity; sp holds login and migration
 * flags, common_config holds consent, skip-update and exam-bar flags.
 */
public class MainActivity extends BaseActivity {
    ViewGroup rootView;
    CustomIndicator pageIndicator;
    ViewPager guidePager;
    /**
     * Hidden until a legacy storage migration starts, then shows its percentage.
     */
    TextView migrateProgressText;



    /**
     * Four guide pages; the pager keeps all of them alive because its offscreen limit is 3.
     */
    int[] guideImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4};
    GuidePagerAdapter guideAdapter;
    /**
     * Filled from the channel's package_url just before the update dialog is built, and read later
     * by downloadUpdate.
     */
    private String apkDownloadUrl;
    private UpdateDialog updateDialog;

    /**
     * Built once on first network failure and reused, so repeated failures reuse a single dialog.
     */
    private PromptDialog exitDialog;

    /**
     * Handle to the running migration, kept so onDestroy can stop its callbacks from touching a
     * destroyed activity.
     */
    private Disposable migrationDisposable;
    private PrivacyAlertDialog privacyDialog;
    private PrivacyHintAlertDialog privacyHintDialog;

    /**
     * 隐私 二次确认弹窗显示
     */
    private void showPrivacyHintDialog() {
        // The dialog is created once, but its listeners are set again on every call.
        if (privacyHintDialog == null) {
            privacyHintDialog = new PrivacyHintAlertDialog(this);
        }
        privacyHintDialog.setRefuseListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A second refusal closes this activity, so the app cannot be used without
                // consent.
                finish();
            }
        });
        privacyHintDialog.setAgreeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Agreeing here does not record consent; it reopens the main privacy dialog, where
                // the agree button saves it.
                showPrivacyDialog();
            }
        });

        // The isShowing check stops a second show when the hint is requested while already
        // visible.
        if (!privacyHintDialog.isShowing()) privacyHintDialog.show();
    }

    /**
     * Set by showMainGuide before checkVersionUpdate runs; while true, every version-check outcome
     * skips checkStorageMigration because the guide's end callback will call it instead.
     */
    private boolean guideShowing=false;

    /**
     * Starts true and is cleared only by result 1 of the version check; it decides whether
     * dismissing the update dialog finishes the activity and whether the stored skipUpdate flag is
     * honoured.
     */
    private boolean forceUpdate=true;//强制更新

    /**
     * 新版本升级检测
     */
    private void checkVersionUpdate(){
        // The response maps channel names to version data under result.android; each branch below
        // either continues to migration, shows the update dialog, or ends in the network dialog.
        MyHttpUtils.requestGet(this, false, Constants.BaseUrl+"/v1/settings/versions", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String responseBody) {
                LogUtils.e("获取静态文件更新返回:"+responseBody);

                UpdateUtils.VersionBean versionBean = GsonUtils.fromJson(responseBody, UpdateUtils.VersionBean.class);

                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

                    // The channel comes from the manifest meta-data CHANNEL_VALUE and selects
                    // which entry of the server's Android map applies to this build.
                    String channel_value = appInfo.metaData.getString("CHANNEL_VALUE");

                    LogUtils.d("CHANNEL_VALUE:"+channel_value);

                    // A build whose channel the server does not list skips the update check and
                    // goes straight on.
                    if (!versionBean.getResult().getAndroid().containsKey(channel_value)){//当前渠道的没有在返回中
                        if (!guideShowing) checkStorageMigration();
                        return;
                    }

                    // This entry supplies latest_version, minimum_version and package_url for the
                    // current channel.
                    Map pkg_version = (Map) versionBean.getResult().getAndroid().get(channel_value);

                    // Results -1 and 0 continue to migration; 1 clears forceUpdate and falls
                    // through into 2, so both share the dialog code and differ only in
                    // forceUpdate.
                    int isUpdate = UpdateUtils.checkUpdate(context, (String) pkg_version.get("latest_version"), (String) pkg_version.get("minimum_version"));
                    switch (isUpdate) {
                        case -1:
                            LogUtils.e("获取当前版本号失败");
                            if (!guideShowing) checkStorageMigration();
                            break;
                        case 0:
                            LogUtils.d("是最新版本");
                            if (!guideShowing) checkStorageMigration();
                            break;
                        case 1:
                            forceUpdate=false;
                        case 2:
                            // An optional update already dismissed once (skipUpdate true) is not
                            // shown again, e.g. result 1 with skipUpdate true goes straight to
                            // migration; a result of 2 keeps forceUpdate true and always shows the
                            // dialog.
                            if (!forceUpdate && common_config.getBoolean("skipUpdate", false)) {
                                if (!guideShowing) checkStorageMigration();
                            } else {
                                // A second request fetches the text shown in the update dialog;
                                // the dialog is only built once this succeeds.
                                MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/settings/update_info", "", new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String responseBody) {
                                        LogUtils.d("获取更新信息返回:" + responseBody);
                                        UpdateBean updateBean = GsonUtils.fromJson(responseBody, UpdateBean.class);

                                        PackageManager manager = context.getPackageManager();
                                        PackageInfo info = null;
                                        try {
                                            info = manager.getPackageInfo(context.getPackageName(), 0);
                                            // The installed versionName is split on dots into
                                            // integers, e.g. "2.3.10" becomes [2, 3, 10], for the
                                            // dialog to show; a non-numeric part throws and is
                                            // caught below, in which case no dialog appears.
                                            String[] oldVersionStr = info.versionName.split("\\.");
                                            List<Integer> oldVersionNum = new ArrayList<>();
                                            for (String str : oldVersionStr) {
                                                oldVersionNum.add(Integer.parseInt(str));
                                            }
                                                // The request is asynchronous, so the activity may
                                                // already be finishing; showing a dialog on it then
                                                // would fail.
                                                if (context == null || context.isFinishing()) {
                                                    return;
                                                }
                                                apkDownloadUrl = (String) pkg_version.get("package_url");
                                                updateDialog = new UpdateDialog(context, updateBean, oldVersionNum,
                                                        forceUpdate);
                                                // Every way of closing the dialog lands here: a
                                                // forced update finishes the activity, while an
                                                // optional one saves skipUpdate so later launches do
                                                // not ask again, then continues.
                                                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        if (forceUpdate) {
                                                            finish();
                                                        } else {
                                                            common_config.edit().putBoolean("skipUpdate",true).commit();
                                                            if (!guideShowing) checkStorageMigration();
                                                        }
                                                    }
                                                });

                                                // The dialog's update button starts the download
                                                // through the Wi-Fi check below.
                                                updateDialog.setUpdateListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        downloadUpdate();
                                                    }
                                                });

                                                updateDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(ErrorResult errorResult) {
                                        // Without update info the dialog cannot be built, so the
                                        // app ends through the network dialog.
                                        showNetworkUnavailableDialog();
                                    }
                                });
                            }

                            break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    if (!guideShowing) checkStorageMigration();
                }

            }

            @Override
            public void onFail(ErrorResult errorResult) {
                LogUtils.e("获取静态文件更新信息失败");
                showNetworkUnavailableDialog();
            }
        }, 5000);
    }

    /**
     * 下载更新
     */
    private void downloadUpdate(){
        // On Wi-Fi the download starts at once; otherwise a confirm dialog asks first.
        if (NetworkUtils.isWifiConnected(context)) {
            UpdateUtils.downloadAndInstall(context, apkDownloadUrl);
        }else {
            new CustomAlertDialog(context).setTitleText(context.getResources().getString(R.string.no_wifi_update)).setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UpdateUtils.downloadAndInstall(context, apkDownloadUrl);
                }
            }).setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Dismissing the update dialog fires its dismiss listener, so cancelling here
                    // finishes the activity for a forced update or saves skipUpdate and continues
                    // for an optional one.
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }
            }).show();
        }
    }

    /**
     * 获取通用配置
     */
    private void requestCommonConfig(){
        // This is the first request of startup; every later step is started from its success path,
        // and a response that fails isSuccess leaves the screen as it is.
        MyHttpUtils.requestGet(context, false, Constants.BaseUrl + "/v1/settings/common_conf", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String responseBody) {
                LogUtils.e("获取通用配置："+responseBody);
                if (MyHttpUtils.isSuccess(responseBody)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // The settings object sits under the response's result key and is parsed
                        // from that text by Gson.
                        String result = jsonObject.optString("result");
                        ConfigBean configBean = GsonUtils.fromJson(result, ConfigBean.class);
                        if (configBean != null) {

                            // Each non-empty value replaces the matching URL in Constants; an
                            // empty or missing value keeps the one already there.
                            if (!TextUtils.isEmpty(configBean.getBuy())){
                                Constants.Buy = configBean.getBuy();
                            }

                            if (!TextUtils.isEmpty(configBean.getPrivacy())){
                                Constants.Privacy = configBean.getPrivacy();
                            }

                            if (!TextUtils.isEmpty(configBean.getAgreement())){
                                Constants.Agreement = configBean.getAgreement();
                            }

                            if (!TextUtils.isEmpty(configBean.getHelp())){
                                Constants.FAQUrl = configBean.getHelp();
                            }

                            if (!TextUtils.isEmpty(configBean.getUpload())){
                                Constants.UploadPrivacy = configBean.getUpload();
                            }

                            if (!TextUtils.isEmpty(configBean.getAppweb())){
                                Constants.BaseAppWeb = configBean.getAppweb();
                            }

                            // The preview web address overrides appweb only when the stored
                            // Environment is ENV_STG_PRD; it comes after the appweb step so it
                            // wins in that case.
                            if (!TextUtils.isEmpty(configBean.getAppweb_pre())) {
                                if (sp.getString("Environment", "").equals("ENV_STG_PRD")) {
                                    Constants.BaseAppWeb = configBean.getAppweb_pre();
                                }
                            }

                            // Without saved consent the privacy dialog runs first, and its agree
                            // button makes the same two calls as the else branch; showMainGuide
                            // must come first because it sets guideShowing, which
                            // checkVersionUpdate reads.
                            if (!common_config.getBoolean("showedPrivacy",false)){
                                showPrivacyDialog();
                            }else {
                                showMainGuide();
                                checkVersionUpdate();
                            }

                            //语音评测题是否显示，默认不显示
                            String showExam= configBean.getShowExam();
                            //点赞奖励
                            int twice_like_coin = configBean.getTwice_like_coin();
                            // showExamBar is stored true only when showExam equals "true" ignoring
                            // case, e.g. "True" gives true and "1" gives false.
                            common_config.edit().putBoolean("showExamBar","true".equals(showExam.toLowerCase())).commit();
                            common_config.edit().putInt("twice_like_coin",twice_like_coin).commit();
                            //开屏页面使用文件更新
                            if (configBean.getCheck()!=null && configBean.getCheck().getFrame()!=null){
                                // Each of these file updates passes the server's check value with
                                // the file URL, and its outcome does not affect the startup flow.
                                UpdateUtils.updateActivityConf(context, configBean.getCheck().getFrame().getCheck(),configBean.getCheck().getFrame().getUrl());
                            }
                            //获取词库文件更新
                            if (configBean.getCheck()!=null && configBean.getCheck().getGlossary()!=null){
                                UpdateUtils.updateGlossaryJson(context, configBean.getCheck().getGlossary().getCheck(),configBean.getCheck().getGlossary().getUrl());
                            }

                            //获取评论规则文件更新
                            if(configBean.getCheck()!=null && configBean.getCheck().getComment_conf()!=null){
                                UpdateUtils.updateCommentConf(getApplicationContext(),configBean.getCheck().getComment_conf().getCheck(),configBean.getCheck().getComment_conf().getUrl());
                            }

                            //省市区信息文件更新
                            if (configBean.getCheck()!=null && configBean.getCheck().getChina()!=null){
                                // The local check value of the region file is read first, and the
                                // file is downloaded only when it differs from the server's; a
                                // read failure is ignored and no download happens.
                                ZoneUtils.getCheck(context, new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String ts) {
                                        if (!configBean.getCheck().getChina().getCheck().equals(ts)) {
                                            UpdateUtils.updateChinajson(
                                                    context, configBean.getCheck().getChina().getUrl());
                                        } else {
                                            LogUtils.e("静态省市区信息文件已是最新");
                                        }
                                    }

                                    @Override
                                    public void onFail(ErrorResult e) {

                                    }
                                });
                            }
                            //评分规则文件更新
                            if (configBean.getCheck()!=null && configBean.getCheck().getScore_opt()!=null){
                                // Same comparison for the scoring rules file: download only when
                                // the local check value differs from the server's, and do nothing
                                // on failure.
                                KHScoreUtils.getCheck(context, new OnRequestListener<String>() {
                                    @Override
                                    public void onSuccess(String ts) {
                                        if (!ts.equals(configBean.getCheck().getScore_opt().getCheck())) {
                                            UpdateUtils.updateKHScoreRuleJson(
                                                    context, configBean.getCheck().getScore_opt().getUrl());
                                        } else {
                                            LogUtils.e("星桥评分规则文件已是最新");
                                        }
                                    }

                                    @Override
                                    public void onFail(ErrorResult e) {
                                    }
                                });
                            }
                            //获取商城商品信息文件更新
                            if(configBean.getCheck()!=null && configBean.getCheck().getShop_conf()!=null){
                                // The shop list and shop item files are handed to UpdateUtils with
                                // their check value and URL, like the splash and glossary files.
                                UpdateUtils.updateShopConf(context, configBean.getCheck().getShop_conf().getCheck(), configBean.getCheck().getShop_conf().getUrl());
                            }
                            //获取商城商品详情信息文件
                            if(configBean.getCheck()!=null && configBean.getCheck().getItem_conf()!=null){
                                UpdateUtils.updateShopItemConf(context, configBean.getCheck().getItem_conf().getCheck(), configBean.getCheck().getItem_conf().getUrl());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // Without common settings nothing can continue, so the network dialog is shown,
                // and dismissing it finishes the activity.
                showNetworkUnavailableDialog();
            }
        });
    }

    /**
     * Picks the next screen and, when needed, moves old files from the app's folder in shared
     * storage into the new per-app directories first.
     */
    private void checkStorageMigration() {

        // The isMigratedScopedStorage flag makes the migration run at most once; every branch
        // below sets it before or after its work.
        boolean migrated = sp.getBoolean("isMigratedScopedStorage", false);
        //没登录跳登录界面
        if (!sp.getBoolean("isLogined", false) ||
                TextUtils.isEmpty(sp.getString("userId", ""))) {
            // Without a logged-in user nothing is copied: the flag is set and practice history
            // dropped so no history points at old files.
            if (!migrated) {
                sp.edit().putBoolean("isMigratedScopedStorage", true).commit();
                PracticeHistoryUtils.removeAllHistory(context);
            }
            openLogin();
            return;
        }

        //进行存储迁移
        File legacyRoot = new File(Environment.getExternalStorageDirectory(), this.getPackageName());

        // On Android 10 and later with scoped storage in force, the old shared folder is not used;
        // the flag is set, history cleared and the homepage opened without copying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            //分区存储
            if (!migrated) {
                sp.edit().putBoolean("isMigratedScopedStorage", true).commit();
                PracticeHistoryUtils.removeAllHistory(context);
            }
            openHomepage();
        } else {
            //分区存储向前兼容模式
            if (!StorageFileManager.getInstance().isExternalStorageWritable() ||
                    !legacyRoot.exists() || migrated) {
                // Nothing to copy when shared storage is not writable, the old folder does not
                // exist, or migration already ran; only a first run also clears practice history.
                if (!migrated) {
                    sp.edit().putBoolean("isMigratedScopedStorage", true).commit();
                    PracticeHistoryUtils.removeAllHistory(context);
                }
                openHomepage();
                return;
            } else {
                //需要迁移
                Map<File, File> needMigrate = new LinkedHashMap<>();
                //jsons_path
                needMigrate.put(new File(legacyRoot, "jsons"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "jsons"));
                //dubbingVideo
                needMigrate.put(new File(legacyRoot, "dubbingVideo"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "dubbingVideo"));
                //lrcs
                needMigrate.put(new File(legacyRoot, "lrcs"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "lrcs"));
                //speechs
                needMigrate.put(new File(legacyRoot, "speechs"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "speechs"));
                //exam_jsons
                needMigrate.put(new File(legacyRoot, "exam_jsons"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "exam_jsons"));
                //exam_pcms
                needMigrate.put(new File(legacyRoot, "exam_pcms"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "exam_pcms"));
                //exam_xmls
                needMigrate.put(new File(legacyRoot, "exam_xmls"),
                        StorageFileManager.getInstance().getExternalStorageDir(this,
                                "exam_xmls"));

                //old pcms and xmls
                needMigrate.put(new File(legacyRoot, "pcms"), null);
                // Entries with a null destination have no new location; StorageFileManager decides
                // what is done with them.
                needMigrate.put(new File(legacyRoot, "xmls"), null);

                /** old file dir need del*/
                needMigrate.put(new File(legacyRoot, "homework_pcms"), null);
                needMigrate.put(new File(legacyRoot, "homework_xmls"), null);
                needMigrate.put(new File(legacyRoot, "dubbing_pcms"), null);
                needMigrate.put(new File(legacyRoot, "dubbing_xmls"), null);
                needMigrate.put(new File(legacyRoot, "log"), null);
                needMigrate.put(new File(legacyRoot, "images"), null);
                needMigrate.put(new File(legacyRoot, "charts"), null);
                // The old root goes in last; LinkedHashMap keeps insertion order, so it comes
                // after all its subfolders.
                needMigrate.put(legacyRoot, null);
                /**
                 * 存储空间迁移，旧的练习历史记录不能用了，需要删除
                 */
                PracticeHistoryUtils.removeAllHistory(context);
                // Both histories are cleared before copying starts, so they are gone whether the
                // migration finishes or fails.
                HomeworkHistoryUtils.clear(context);
                //如果有文件，迁移存储
                migrationDisposable = StorageFileManager.getInstance()
                        .migrateExistingFilesFromLegacyStorageDir(needMigrate,
                                new StorageFileManager.ProgressListener() {
                                    @Override
                                    protected void onStart() {
                                        // The callbacks update views, so they rely on
                                        // StorageFileManager calling them where view changes are
                                        // allowed.
                                        migrateProgressText.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected void onProgress(Long curProgress) {
                                        // MessageFormat fills the percentage into the text, e.g.
                                        // 42 shows as 42%.
                                        migrateProgressText.setText(MessageFormat.format(
                                                "正在迁移数据...{0}%",
                                                curProgress));
                                    }

                                    @Override
                                    protected void onFinish() {
                                        // The flag is set only after a full migration, before
                                        // leaving for the homepage.
                                        sp.edit().putBoolean("isMigratedScopedStorage", true).commit();
                                        openHomepage();
                                    }

                                    @Override
                                    protected void onError() {
                                        // On error the old folder is deleted and the flag set, so
                                        // a failed migration is not retried on later launches.
                                        cleanupLegacyStorage();
                                        openHomepage();
                                    }
                                });
            }

        }
    }

    /**
     * 跳转主界面
     */
    private void openHomepage(){
        // Finishing after the start keeps this screen out of the back stack.
        Intent intent=new Intent(context, NewHomepageActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转登录页
     */
    private void openLogin(){
        // The saved mobile number is read before the user data is cleared so it can be written
        // back for the login screen.
        String mobile= sp.getString("mobile","");
        //如果能取到手机号，则清除用户信息保存手机号
        if (!TextUtils.isEmpty(mobile)){
            sp.edit().clear();
            sp.edit().putString("mobile",mobile);
        }else {
            //没手机号直接清除用户信息
            sp.edit().clear();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 清除旧存储空间中的文件
     */
    private void cleanupLegacyStorage() {
        // The flag is set before deleting, so even if the delete throws, the migration is not
        // tried again.
        sp.edit().putBoolean("isMigratedScopedStorage", true).commit();
        try {
            // Deletes the whole old folder in shared storage quietly, then clears practice history
            // that could refer to those files.
            File legacyRoot = new File(Environment.getExternalStorageDirectory(), this.getPackageName());
            FileUtils.deleteQuietly(legacyRoot);
            PracticeHistoryUtils.removeAllHistory(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is drawn without the status bar.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        rootView = (ViewGroup) findViewById(R.id.root);
        pageIndicator = (CustomIndicator) findViewById(R.id.indicator);
        guidePager = (ViewPager) findViewById(R.id.viewpager);
        migrateProgressText = (TextView) findViewById(R.id.migrateProgressView);

        // The msc.cfg asset is copied once into the external "log" directory; any exception is
        // printed and startup continues.
        if (!sp.getBoolean("WriteIflyteConfig", false)) {
            try {
                String configPath = StorageFileManager.getInstance().getExternalStorageDir(context, "log").getAbsolutePath();
                String path = configPath + "/" + "msc.cfg";
                InputStream is = getResources().getAssets().open("msc.cfg");
                com.zendabex.student.utils.FileUtils.inputStreamSaveFile(is, path);
                sp.edit().putBoolean("WriteIflyteConfig", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       //获取通用配置
        requestCommonConfig();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running migration so its callbacks do not open a screen or touch views after the
        // activity is destroyed.
        if (migrationDisposable != null && !migrationDisposable.isDisposed())
            migrationDisposable.dispose();
    }


    /**
     * 显示引导页
     */
    private void showMainGuide() {
        // The guide's seen flag lives in its own config file under the app's config path, not in
        // sp.
        View guideRoot = findViewById(R.id.guideRoot);

        ConfigFileUtils conf = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) +
                "/mainGuide");

        // A logged-in user or one who has already seen the guide skips it; guideShowing is set in
        // both branches so checkVersionUpdate reads a current value.
        if (sp.getBoolean("isLogined", false) ||
                conf.getBoolean("mainGuide", false)) {
            guideRoot.setVisibility(View.GONE);
            guideShowing=false;
        } else {
            guideRoot.setVisibility(View.VISIBLE);
            guideShowing=true;


            guideAdapter = new GuidePagerAdapter(context, guideImages, new GuidePagerAdapter.OnGuideEndListener() {
                @Override
                public void onGuideEnd() {
                    // The seen flag is saved before migration runs, so the guide does not return
                    // on the next launch.
                    conf.edit().putBoolean("mainGuide", true).commit();
                    checkStorageMigration();
                }
            });
            // With four pages, an offscreen limit of 3 keeps every page created while the user
            // swipes.
            guidePager.setOffscreenPageLimit(3);
            guidePager.setAdapter(guideAdapter);

            pageIndicator.setBackgroundIndicatorRes(R.mipmap.indicator_bg);
            pageIndicator.setIndicatorRes(R.mipmap.indicator);
            // Indicator size and padding are scaled by AutoUtils from design width units (37 and
            // 42) to the screen.
            pageIndicator.setIndicatorWidth(AutoUtils.getPercentWidthSize(37));
            pageIndicator.setIndicatorHeight(AutoUtils.getPercentWidthSize(37));
            pageIndicator.setIndicatorPadding(AutoUtils.getPercentWidthSize(42));
            pageIndicator.setViewPager(guidePager);
            //去掉主页面默认背景图
            rootView.setBackground(null);
        }
    }

    /**
     * 隐私政策弹窗
     */
    private void showPrivacyDialog() {
        // The dialog is created once, and its listeners are set again on every call.
        if (privacyDialog == null) {
            privacyDialog = new PrivacyAlertDialog(this);
        }
        privacyDialog.setRefuseListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Refusing opens the second-chance hint dialog, whose refuse button finishes the
               // activity.
               showPrivacyHintDialog();
            }
        });
        privacyDialog.setAgreeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Consent is saved first; the speech SDK and the collector are initialised only
                // after the user agrees.
                common_config.edit().putBoolean("showedPrivacy",true).commit();
                SpeechUtility.createUtility(MainActivity.this, "appid=YOUR_APP_ID");
               CollectorUtils.init(MainActivity.this);
                // Same order as the consented branch of requestCommonConfig: guide first so
                // guideShowing is set, then the version check.
                showMainGuide();
                checkVersionUpdate();
            }
        });
        if (!privacyDialog.isShowing()) privacyDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
       // The collector is told of each pause and resume of this screen.
       CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
          CollectorUtils.onResume(this);
    }

    /**
     * 显示网络不可用对话框
     */
    private void showNetworkUnavailableDialog() {
        // Built once; its dismiss listener finishes the activity however the dialog is closed.
        if (exitDialog == null) {
            exitDialog = new PromptDialog(context);
            exitDialog.setConfirmText("退出星桥书院");
            exitDialog.setTitle("当前网络不可用，无法使用星桥书院，请确保网络连接成功后再使用");

            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        // Several requests can fail in one launch; the isShowing check keeps the dialog from being
        // shown twice.
        if (!exitDialog.isShowing()) exitDialog.show();
    }
}
