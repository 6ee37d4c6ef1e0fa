/*
 * Checks the installed build against server version numbers, downloads and installs a new APK only
 * after it matches the installed app's package and signing certificates, and refreshes cached JSON
 * files from URLs. Most refresh methods compare a check value from the server with the one stored
 * in a shared config file, and download only when the two differ. The response is written into the
 * JSON cache directory before the new check value is saved. All network work goes through
 * MyHttpUtils callbacks, so every public method returns before its download finishes. The nested
 * bean classes describe a version response that carries these check values, URLs and version
 * numbers.
 */
package com.zendabex.student.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers; the nested beans are non-static inner classes, so creating one
 * directly needs an enclosing UpdateUtils instance.
 */
public class UpdateUtils {

    /**
     * 对版本的检测,比较当前版本号与最新、最小版本号
     *
     * @param activity
     * @param version         最新版本号
     * @param minimum_version 最小版本号
     * @return 2 需要强制更新, 1 有新版本, 0 已是最新, -1 检测出错
     */
    public static int checkUpdate(final Activity activity, String version, String minimum_version) {
        Map<String, String> versionMap = new HashMap<>();
        int value = -1;
        PackageManager packageManager = activity.getPackageManager();
        try {
            // Looks up this app's own package; flags 0 is enough because only versionCode is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    activity.getPackageName(), 0);
            // Uses the integer versionCode, not the dotted versionName, so server values must be
            // plain integer text for the comparisons below.
            String nowVersionName = packageInfo.versionCode + "";
            LogUtils.e("当前版本号:" + nowVersionName + "   最小版本号:" + minimum_version + "     最新版本号:" + version);
            // The minimum is tested first, so a forced update wins even when a newer version also
            // exists: with installed 5, minimum 6 and latest 8 the result is 2.
            if (Integer.parseInt(nowVersionName) < Integer.parseInt(minimum_version)) {
                value = 2;
            } else {
                int int_now = Integer.parseInt(nowVersionName);
                int int_new = Integer.parseInt(version);
                // Reached only when installed is at least the minimum: installed 7 against latest
                // 8 gives 1, while installed 8 or 9 gives 0.
                if (int_now < int_new) {
                    value = 1;
                } else {
                    value = 0;
                }
            }
        } catch (Exception e) {
            // A null or non-numeric version string makes parseInt throw NumberFormatException, and
            // an unknown package throws NameNotFoundException; both end here with -1.
            e.printStackTrace();
            value = -1;
        }
        return value;
    }

    /**
     * 下载安装包
     *
     * @param context
     * @param url     apk路径
     */
    public static void downloadAndInstall(final Activity context, String url) {
        // Saves the download as zendabex.apk under the APK path and shows the given progress text;
        // the result only arrives later, through onFail or onSuccess.
        MyHttpUtils.downloadFile(context, url, Constants.getApkPath(context), "zendabex.apk", "正在下载更新文件", new OnRequestListener<File>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                ToastUtils.show(context, "下载更新文件失败");
            }

            @Override
            public void onSuccess(File result) {
                // The downloaded file is verified before any install intent is built; a mismatch
                // deletes it and shows the same toast as a failed download.
                if (!isSignedLikeInstalledApp(context, result)) {
                    result.delete();
                    ToastUtils.show(context, "下载更新文件失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    data = Uri.fromFile(result);//老版本
                } else {//新版本

                    String packageName = context.getApplicationContext()
                            .getPackageName();
                    try {
                        // The authority must match a provider declared with packageName +
                        // ".provider", and the APK directory must be covered by that provider's
                        // path config, otherwise getUriForFile throws IllegalArgumentException.
                        data = FileProvider.getUriForFile(context, packageName
                                + ".provider", result);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // The installer runs in another process and can open the content Uri only through
                // this temporary read grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The package-archive MIME type routes the intent to the system package installer.
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        });
    }

    /**
     * 安装包须与当前应用包名相同且签名一致
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            // Parses the APK file itself, without installing it; the result is null when the file
            // cannot be parsed.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects an archive that cannot be parsed, carries another package name, or has no
            // signatures.
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs both arrays to have the same length and equal Signature objects
            // at every position, so the certificates must match in order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            // Any failure during the lookup counts as a mismatch, which leads the caller to delete
            // the file.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新活动内容
     *
     * @param context
     * @param check   校验码
     * @param url
     */
    public static void updateActivityConf(final Context context, final String check, String url) {
        // Every check-based refresh method opens this same config file, each under its own key.
        final ConfigFileUtils spName = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        String activityConfCheck = spName.getString("activityConfCheck", "");
        // A missing key reads as an empty string; for example, a stored "a1" against a server
        // value "a1" makes no request, while "a2" triggers a download.
        if (!activityConfCheck.equals(check)) {
            MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("获取活动内容失败");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // The file is recreated before writing, so each successful response fully
                        // replaces the earlier cached content.
                        File file = new File(Constants.getJsonCacheDirPath(context), "frame.json");
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // The encoding is set explicitly, so the cached JSON bytes do not depend
                        // on the device's default charset.
                        byte[] bytes = result.getBytes("UTF-8");
                        fileOutputStream.write(bytes);
                        fileOutputStream.close();
                        // The check is saved only after the write and close succeed; an
                        // IOException skips this line, the old value stays, and the next call
                        // downloads again. commit() writes synchronously.
                        spName.edit().putString("activityConfCheck", check).commit();
                        LogUtils.e("更新活动内容成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 更新省市区静态文件
     *
     * @param context
     * @param url
     */
    public static void updateChinajson(final Context context, String url) {
        // Unlike the check-based methods, this one has no stored check, so every call downloads
        // again and overwrites china.json.
        MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                LogUtils.e("获取省市区静态文件失败");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    File file = new File(Constants.getJsonCacheDirPath(context), "china.json");
                    if (!file.exists()) {
                        file.createNewFile();
                    } else {
                        file.delete();
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] bytes = result.getBytes("UTF-8");
                    fileOutputStream.write(bytes);
                    fileOutputStream.close();
                    LogUtils.e("写入china.json文件成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新评分规则文件
     *
     * @param context
     * @param url
     */
    public static void updateKHScoreRuleJson(final Context context, String url) {
        // Like updateChinajson, this has no check comparison, so every call downloads again and
        // rewrites khscorerule.json.
        MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult errorResult) {
                LogUtils.e("获取星原评分规则文件失败");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    File file = new File(Constants.getJsonCacheDirPath(context), "khscorerule.json");
                    if (!file.exists()) {
                        file.createNewFile();
                    } else {
                        file.delete();
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] bytes = result.getBytes("UTF-8");
                    fileOutputStream.write(bytes);
                    fileOutputStream.close();
                    LogUtils.e("写入khscorerule.json文件成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新评语模板的内容
     *
     * @param context
     * @param check
     * @param url
     */
    public static void updateCommentConf(final Context context, final String check, String url) {
        final ConfigFileUtils spName = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        String commentConfCheck = spName.getString("commentConfCheck", "");
        // Uses its own commentConfCheck key, so this file is tracked separately from the activity,
        // glossary and shop files.
        if (!commentConfCheck.equals(check)) {
            MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("获取评语模板文件失败");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        File file = new File(Constants.getJsonCacheDirPath(context), "comment_conf.json");
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = result.getBytes("UTF-8");
                        fileOutputStream.write(bytes);
                        fileOutputStream.close();
                        // Saved only after comment_conf.json is fully written, so a failed write
                        // leads to another download on the next call.
                        spName.edit().putString("commentConfCheck", check).commit();
                        LogUtils.e("更新评语模板文件成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 更新总的的本地字典
     *
     * @param context
     * @param check
     * @param url
     */
    public static void updateGlossaryJson(final Context context, final String check, String url) {
        final ConfigFileUtils spName = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        String glossaryCheck = spName.getString("glossaryCheck", "");
        // Compares against glossaryCheck; the dictionary is stored as new_complex.json in the JSON
        // cache directory.
        if (!glossaryCheck.equals(check)) {
            MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("获取单词字典文件失败");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        File file = new File(Constants.getJsonCacheDirPath(context), "new_complex.json");
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = result.getBytes("UTF-8");
                        fileOutputStream.write(bytes);
                        fileOutputStream.close();
                        // The key is updated only after the write succeeds, so the stored check
                        // always describes the file on disk.
                        spName.edit().putString("glossaryCheck", check).commit();
                        LogUtils.e("更新本地字典文件成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 更新商城列表
     *
     * @param context
     * @param check
     * @param url
     */
    public static void updateShopConf(final Context context, final String check, String url) {
        final ConfigFileUtils spName = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        String shopConfCheck = spName.getString("shopConfCheck", "");
        // Compares against shopConfCheck; a match means shop.json is already current and no
        // request is made.
        if (!shopConfCheck.equals(check)) {
            MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("获取商城列表失败");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        File file = new File(Constants.getJsonCacheDirPath(context), "shop.json");
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = result.getBytes("UTF-8");
                        fileOutputStream.write(bytes);
                        fileOutputStream.close();
                        // The new check is recorded only after shop.json has been written and
                        // closed.
                        spName.edit().putString("shopConfCheck", check).commit();
                        LogUtils.e("更新商城列表成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 商品列表
     *
     * @param context
     * @param check
     * @param url
     */
    public static void updateShopItemConf(final Context context, final String check, String url) {
        final ConfigFileUtils spName = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        String shopItemConfCheck = spName.getString("shopItemConfCheck", "");
        // Compares against shopItemConfCheck; the downloaded list is stored as pack.json.
        if (!shopItemConfCheck.equals(check)) {
            MyHttpUtils.requestGet(context, false, url, "", new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("获取商品列表失败");
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        File file = new File(Constants.getJsonCacheDirPath(context), "pack.json");
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = result.getBytes("UTF-8");
                        fileOutputStream.write(bytes);
                        fileOutputStream.close();
                        // As in the other check-based methods, the check is committed only after
                        // pack.json is written.
                        spName.edit().putString("shopItemConfCheck", check).commit();
                        LogUtils.e("更新商品列表成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Top-level wrapper of the version response, holding only the result object.
     */
    public class VersionBean {

        private VersionResult result;

        public VersionResult getResult() {
            return result;
        }

        public void setResult(VersionResult result) {
            this.result = result;
        }


    }

    /**
     * Groups the entries for each platform and data file; ios and teacher use Version, glossary
     * and china use the check-plus-url pair, score_opt carries only a check, and only score_opt
     * has no setter.
     */
    public class VersionResult {

        private China glossary;
        private Version teacher;
        private Version ios;
        /**
         * Android data is a nested string map rather than a Version, so its keys are looked up by
         * name.
         */
        private Map<String, Map<String, String>> android;
        private China china;
        private OptType score_opt;

        public China getGlossary() {
            return glossary;
        }

        public void setGlossary(China glossary) {
            this.glossary = glossary;
        }

        public Version getTeacher() {
            return teacher;
        }

        public void setTeacher(Version teacher) {
            this.teacher = teacher;
        }

        public Version getIos() {
            return ios;
        }

        public void setIos(Version ios) {
            this.ios = ios;
        }

        public Map<String, Map<String, String>> getAndroid() {
            return android;
        }

        public void setAndroid(Map<String, Map<String, String>> android) {
            this.android = android;
        }

        public China getChina() {
            return china;
        }

        public void setChina(China china) {
            this.china = china;
        }

        public OptType getScore_opt() {
            return score_opt;
        }

    }

    /**
     * Holds the latest and minimum version numbers as strings; checkUpdate parses its arguments
     * with parseInt, so only integer text works there.
     */
    public class Version {

        private String latest_version;
        private String minimum_version;

        public String getLatest_version() {
            return latest_version;
        }

        public void setLatest_version(String latest_version) {
            this.latest_version = latest_version;
        }

        public String getMinimum_version() {
            return minimum_version;
        }

        public void setMinimum_version(String minimum_version) {
            this.minimum_version = minimum_version;
        }
    }

    /**
     * Pairs a check value with a download URL, the same two inputs the check-based update methods
     * take.
     */
    public class China {

        private String check;
        private String url;

        public String getCheck() {
            return check;
        }

        public void setCheck(String check) {
            this.check = check;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Holds only a check value, with no URL.
     */
    public class OptType {

        private String check;

        public String getCheck() {
            return check;
        }

        public void setCheck(String check) {
            this.check = check;
        }
    }


}
