/*
 * Manages a queue of zip downloads for dubbing videos, each keyed by a name and fetched from a
 * URL, then unpacked into a per-name folder under the dubbing video cache directory. addDownload
 * checks free space on a worker thread, then on the main thread puts the task into the in-memory
 * downloadMap and the persisted queue and calls startDownload. startDownload cancels whatever is
 * running and downloads the first entry of downloadMap. Each download goes through downloadFile
 * and then unZip; on success the entry is dropped and the next one starts, so tasks run one at a
 * time in map order. Progress and outcomes go out as "updataDownloadProgress" broadcasts carrying
 * the name and a status code.
 */
package com.zendabex.student.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnProgressRequestListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoCacheUtils {

    /**
     * Name of the task most recently started by the private startDownload; cancelCurrent drops
     * this entry from downloadMap.
     */
    String currentDownload;
    Activity context;
    /**
     * External storage state read once in the constructor; addDownload compares this snapshot, not
     * the live state, against MEDIA_MOUNTED.
     */
    String state;
    /** 下载任务队列 */
    public LinkedHashMap<String, DownloadBean> downloadMap = new LinkedHashMap<>();
    /**
     * Config store holding per-URL progress fractions under "<md5>_progress" and the JSON form of
     * queue under "queue".
     */
    ConfigFileUtils sharedPreferences;
    /**
     * Config store mapping each task name to its download URL, written by addDownload.
     */
    ConfigFileUtils zip_UrlSp;
    /**
     * Handle of the request currently running; startDownload, pause and cancelCurrent check it and
     * cancel it if it is still live.
     */
    public Callback.Cancelable cancelable;
    /**
     * Main-thread handler; addDownload and unZip post back through it, so downloadMap, queue and
     * the unzip callback are touched on the main thread.
     */
    Handler handler;
    /**
     * Persisted name-to-URL map of pending tasks, loaded by getQueue at construction and written
     * back by saveQueue.
     */
    public Map<String, String> queue;

    /**
     * Per-task record kept in downloadMap; path holds the download URL and size the content length
     * read in addDownload, which HttpURLConnection reports as -1 when the server sends no length.
     */
    public class DownloadBean {
        private String name;
        private String path;
        private float progress;
        private long size;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public float getProgress() {
            return progress;
        }

        public long getSize() {
            return size;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }

    /**
     * Both config stores live under the app config path, so queue and progress outlast this
     * instance; the handler is bound to the main looper whatever thread builds this object.
     */
    public VideoCacheUtils(Activity context) {
        this.context = context;
        sharedPreferences = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/" + "downloadProgress");
        zip_UrlSp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/" + "zip_url");
        queue = getQueue();
        state = Environment.getExternalStorageState();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null when the folder for zipName does not exist. Otherwise, for each URL whose
     * derived file name is not among the folder's entry names, it adds the text after the URL's
     * last slash; an empty list means nothing was reported missing.
     */
    public static List<String> checkVideo(Context context, String zipName, List<String> urls) {
        List<String> list = new ArrayList<>();
        File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + zipName);
        if (!file.exists()) {
            return null;
        }
        File[] mFiles = file.listFiles();
        List<File> files = Arrays.asList(mFiles);
        //为解压后文件列表
        List<String> unZipFiles = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            unZipFiles.add(files.get(i).getName());
        }
        for (int i = 0; i < urls.size(); i++) {
            //如果文件不存在添加到新的集合
            if (!unZipFiles.contains(urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1, urls.get(i).length() - 1))) {
                LogUtils.e("缺少视频:" + urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1));
                list.add(urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1));
            }
        }
        return list;
    }

    /**
     * Status codes used across this class: 0 on each progress callback, 1 when a task is
     * cancelled, removed or stopped, 2 after download and unzip succeed, 3 on a failed request.
     */
    private void sendProgressBroadCast(String name, int status) {
        Intent intent = new Intent("updataDownloadProgress");
        intent.putExtra("name", name);
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    /**
     * 此方法加入下载任务队列
     *
     * @param name 任务名称或某个key
     * @param path 下载地址
     */
    public void addDownload(final String name, final String path) {
        // Nothing is queued unless external storage was mounted when this object was created; the
        // connection is opened on a new thread because reading its length performs network I/O,
        // which Android forbids on the main thread.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection huc = null;// 创建连接
                        URL url = new URL(path);
                        huc = (HttpURLConnection) url.openConnection();
                        // getContentLength connects to read the response headers and yields -1
                        // when the server sends no length.
                        final int fileSize = huc.getContentLength();
                        File file = context.getExternalFilesDir(null);
                        StatFs statFs = new StatFs(file.getPath());
                        long blockSize = statFs.getBlockSize();
                        long blockCount = statFs.getAvailableBlocks();
                        LogUtils.e("需要：" + fileSize + "MB流量");
                        // Free space is available blocks times block size and must cover the file
                        // size plus 10 KB; for example a 5,000,000-byte file needs 5,010,240 bytes
                        // free. Otherwise a toast is shown and nothing is queued.
                        if (blockCount * blockSize * 1L < fileSize + 10 * 1024) {
                            ToastUtils.show(context, context.getString(R.string.memory_not_enough));
                            return;
                        }
                        LogUtils.e("addname:" + name + "  path:" + path);
                        // commit writes synchronously, which is acceptable here because this still
                        // runs on the worker thread.
                        zip_UrlSp.edit().putString(name, path).commit();
                        // The map updates and startDownload run on the main thread, where the
                        // unzip callback that chains to the next task also runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Removing and reinserting moves an existing name to the end of
                                // the insertion-ordered queue, now with the new URL.
                                if (!queue.keySet().contains(name)) {
                                    queue.put(name, path);
                                } else {
                                    queue.remove(name);
                                    queue.put(name, path);
                                }
                                // A known task is reinserted at the end, keeping its old bean and
                                // URL, while a new name gets a fresh bean. Either way
                                // startDownload cancels the running request and restarts from the
                                // first entry of downloadMap.
                                if (downloadMap.containsKey(name)) {
                                    DownloadBean fileBean = downloadMap.remove(name);
                                    downloadMap.put(name, fileBean);
                                    startDownload();
                                } else {
                                    DownloadBean fileBean = new DownloadBean();
                                    fileBean.setName(name);
                                    fileBean.setPath(path);
                                    fileBean.setSize(fileSize);
                                    downloadMap.put(name, fileBean);
                                    startDownload();
                                }
                                LogUtils.e("downloadMap size:" + downloadMap.size());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 取消当前下载任务，切换下一个
     */
    public void cancelCurrent() {
        // Removing the entry first makes startDownload pick the following task rather than restart
        // this one; the cancel triggers this task's onCancel broadcast with status 1.
        downloadMap.remove(currentDownload);
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }
        startDownload();
    }

    /**
     * Clears only the in-memory queue; the stored copy stays until saveQueue is called.
     */
    public void clearQueue() {
        queue.clear();
    }

    /**
     * @param context  上下文
     * @param zipName  下载资源名
     * @param url      下载地址
     * @param listener 状态监听
     * @return 事件取消
     */
    public Callback.Cancelable downloadFile(final Context context, final String zipName, String url, OnProgressRequestListener<File> listener) {
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.isCancelled();
            }
        }
        RequestParams params = new RequestParams(url);
        // The archive is saved as <cache dir>/<zipName>/<md5 of url>.zip, so the same URL always
        // maps to the same file, which is what lets auto-resume continue a partial download.
        File file = new File(Constants.getDubbingVideoCacheDirPath(context) + "/" + zipName, MD5Utils.getMD5(url) + ".zip");

        params.setAutoResume(true);//设定支持断点续传
        params.setAutoRename(false);//下载的时候不重命名
        params.setSaveFilePath(file.getAbsolutePath());
        params.setCancelFast(true);
        final String md5 = MD5Utils.getMD5(url);
        // The returned handle is also stored in cancelable, so a direct call replaces whatever
        // handle the queue was tracking.
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                listener.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Stores the fraction done for this URL; for example 250 of 1000 bytes stores
                // 0.25, and a total of 0 would store NaN or Infinity.
                sharedPreferences.edit().putFloat(md5 + "_progress", current * 1.0f / total).commit();
                listener.onProgress(total, current, isDownloading);
            }

            @Override
            public void onSuccess(final File result) {
                // The caller's listener hears success only after unZip has unpacked the archive
                // and deleted it.
                unZip(context, result.getAbsolutePath(), zipName, new OnUnZipSuccessListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onFail(new ErrorResult());
                // After a failure, no saved progress remains for this URL.
                sharedPreferences.edit().remove(md5 + "_progress").commit();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onCancel();
            }

            @Override
            public void onFinished() {

            }
        });
        return cancelable;
    }

    /**
     * Returns 0 for names not in downloadMap, otherwise the progress field of that task's bean.
     */
    public float getProgress(String name) {
        if (!downloadMap.containsKey(name)) {
            return 0f;
        }
        return downloadMap.get(name).getProgress();
    }

    /**
     * Reads the JSON written by saveQueue under "queue"; when nothing is stored it returns an
     * empty insertion-ordered map.
     */
    public Map<String, String> getQueue() {
        String json = sharedPreferences.getString("queue", "");
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.fromJson(sharedPreferences.getString("queue", ""), Map.class);
        }


        return new LinkedHashMap<>();
    }

    public boolean hasMission(String name) {
        if (downloadMap.containsKey(name)) {
            return true;
        }
        return false;
    }

    public void pause() {
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }
    }

    /**
     * The queue is saved whether or not the name was known, but the status 1 broadcast and the
     * restart happen only when a task was actually removed from downloadMap.
     */
    public void remove(String name) {
        DownloadBean fileBean = downloadMap.remove(name);
        queue.remove(name);
        if (fileBean != null) {
            sendProgressBroadCast(name, 1);
            startDownload();
        }
        saveQueue();
    }

    public void saveQueue() {
        sharedPreferences.edit().putString("queue", GsonUtils.objectToJson(queue)).commit();
    }

    /**
     * Cancels the running request, then starts only the first entry in insertion order; with an
     * empty map nothing starts. Entries that addDownload moves to the end therefore run last.
     */
    public void startDownload() {
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }
        Set<String> keySet = downloadMap.keySet();
        for (String key : keySet) {
            DownloadBean value = downloadMap.get(key);
            startDownload(value.getName());
            break;
        }
    }

    /**
     * Drops every pending task: each is removed from queue and downloadMap with a status 1
     * broadcast. The stored queue changes only when saveQueue is called afterwards.
     */
    public void stopDownload() {
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }
        Set<String> keySet = downloadMap.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
            String key = it.next();
            DownloadBean value = downloadMap.get(key);
            queue.remove(value.getName());
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the key set.
            it.remove();
            sendProgressBroadCast(value.getName(), 1);
            // 每遍历一个元素之后就将其删除
        }
        downloadMap.clear();

    }

    public interface OnUnZipSuccessListener {
        void onSuccess();
    }

    /**
     * The loading dialog is shown before the worker starts; extraction into the per-name cache
     * folder and deletion of the zip run on the worker. Dismissal and the callback are then posted
     * to the main thread.
     */
    public void unZip(final Context context, final String zipFilePath, final String dirName, final OnUnZipSuccessListener onUnZipSuccessListener) {
        LoadingDialog.showLoadingWithText(context, "正在解压文件...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.unZip(zipFilePath, Constants.getDubbingVideoCacheDirPath(context) + "/" + dirName);
                FileUtils.deleteFile(zipFilePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        if (onUnZipSuccessListener != null) {
                            onUnZipSuccessListener.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * currentDownload is set before the request starts so cancelCurrent can find it; the zip
     * folder is named after the task name.
     */
    private void startDownload(final String name) {
        currentDownload = name;
        cancelable = downloadFile(context, name, downloadMap.get(name).getPath(), new OnProgressRequestListener<File>() {
            @Override
            public void onCancel() {
                sendProgressBroadCast(name, 1);
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFail(ErrorResult result) {
                sendProgressBroadCast(name, 3);
            }


            @Override
            public void onSuccess(File file) {
                // On success the task leaves queue and downloadMap, the queue is persisted, and
                // startDownload chains to the next entry.
                queue.remove(name);
                saveQueue();
                downloadMap.remove(name);
                sendProgressBroadCast(name, 2);
                startDownload();
            }


            @Override
            public void onProgress(long total, long current, boolean isDownloading) {
                // The intent carries no byte counts, only the name and status 0, once per progress
                // callback.
                sendProgressBroadCast(name, 0);
            }

        });
    }
}
