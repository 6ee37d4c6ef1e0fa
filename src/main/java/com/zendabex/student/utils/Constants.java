/*
 * Holds the server and web-page addresses, two request codes, and the folder paths for each kind
 * of local data. Web addresses start from BaseUrl, which is read from a system property with a
 * built-in default. Config files live in the app's private files directory; every other path
 * getter resolves through StorageFileManager, using its storage dirs for kept data and its cache
 * dirs for temporary recordings, xmls, images and charts.
 */
package com.zendabex.student.utils;

import android.content.Context;

public class Constants {

    /**
     * 服务器地址，运行和测试时由系统属性 student.base_url 指定
     */
    public static String BaseUrl = System.getProperty("student.base_url", "https://api.studyapp.example");

    /**
     * H5 页面地址，通用配置（/v1/settings/common_conf）返回后会被替换
     */
    public static String BaseAppWeb = BaseUrl + "/appweb/";
    /**
     * These are built from BaseAppWeb once, when the class loads. Replacing BaseAppWeb later
     * leaves them unchanged unless they are reassigned too.
     */
    public static String FAQUrl = BaseAppWeb + "help.html";
    public static String Privacy = BaseAppWeb + "privacy.html";
    public static String Agreement = BaseAppWeb + "agreement.html";
    public static String UploadPrivacy = BaseAppWeb + "upload.html";
    public static String Buy = BaseAppWeb + "buy.html";
    /**
     * Built from BaseUrl directly, not from BaseAppWeb.
     */
    public static String appDownloadLink = BaseUrl + "/download";

    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 1001;
    public static final int REQUEST_CODE_CAPTURE_DIR = 1002;

    /**
     * 配置文件目录（ConfigFileUtils 的文件），应用私有 files 目录
     */
    public static String getConfigPath(Context context) {
        // getFilesDir is the app's internal storage, and ConfigFileUtils resolves relative names
        // against it.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 单词、句子的标准发音缓存
     */
    public static String getSpeechPath(Context context) {
        // Each getter names its own subfolder; two getters sharing a name under the same root
        // would mix their files.
        return StorageFileManager.getInstance().getExternalStorageDir(context, "speechs").getAbsolutePath();
    }

    /**
     * 配音视频缓存，每个课程一个子目录
     */
    public static String getDubbingVideoCacheDirPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "dubbingVideo").getAbsolutePath();
    }

    /**
     * 接口返回的 json 缓存
     */
    public static String getJsonCacheDirPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "jsons").getAbsolutePath();
    }

    public static String getLrcCacheDirPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "lrcs").getAbsolutePath();
    }

    /**
     * 考试数据缓存（未交卷的答题进度）
     */
    public static String getExamCachePath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "exam_jsons").getAbsolutePath();
    }

    public static String getExamPcmPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "exam_pcms").getAbsolutePath();
    }

    public static String getExamXmlPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "exam_xmls").getAbsolutePath();
    }

    /**
     * 录音临时文件（temp.wav 等）
     */
    public static String getPcmPath(Context context) {
        // This is the cache-side "pcms". It is separate from the storage-side "pcms" that
        // getPcmPath(context, true) returns, despite the same folder name.
        return StorageFileManager.getInstance().getExternalCacheDir(context, "pcms").getAbsolutePath();
    }

    /**
     * @param save true：需要保留的录音（练习记录），否则为临时录音目录
     */
    public static String getPcmPath(Context context, boolean save) {
        // Only true selects the storage root; false defers to the one-argument getter.
        if (save) {
            return StorageFileManager.getInstance().getExternalStorageDir(context, "pcms").getAbsolutePath();
        }
        return getPcmPath(context);
    }

    /**
     * 评测结果 xml 临时文件
     */
    public static String getXmlPath(Context context) {
        return StorageFileManager.getInstance().getExternalCacheDir(context, "xmls").getAbsolutePath();
    }

    /**
     * @param save true：需要保留的评测结果（练习记录），否则为临时目录
     */
    public static String getXmlPath(Context context, boolean save) {
        // Works like getPcmPath(context, save): true gives the storage "xmls" and false gives the
        // cache "xmls".
        if (save) {
            return StorageFileManager.getInstance().getExternalStorageDir(context, "xmls").getAbsolutePath();
        }
        return getXmlPath(context);
    }

    public static String getHomeworkPcmPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "homework_pcms").getAbsolutePath();
    }

    public static String getHomeworkXmlPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "homework_xmls").getAbsolutePath();
    }

    public static String getDubbingPcmPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "dubbing_pcms").getAbsolutePath();
    }

    public static String getDubbingXmlsPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "dubbing_xmls").getAbsolutePath();
    }

    public static String getImageCacheDirPath(Context context) {
        return StorageFileManager.getInstance().getExternalCacheDir(context, "images").getAbsolutePath();
    }

    /**
     * 成长页图表数据缓存
     */
    public static String getChartsPath(Context context) {
        // Sits on the cache side; ChartCacheUtils reads and writes its JSON files here.
        return StorageFileManager.getInstance().getExternalCacheDir(context, "charts").getAbsolutePath();
    }

    /**
     * 更新安装包下载目录
     */
    public static String getApkPath(Context context) {
        return StorageFileManager.getInstance().getExternalStorageDir(context, "apk").getAbsolutePath();
    }
}
