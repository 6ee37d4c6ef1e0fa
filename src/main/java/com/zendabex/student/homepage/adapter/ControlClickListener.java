/*
 * Handles taps on a download row's control button by switching on the bean's status code: 0 sends
 * the detail query again, 1 only shows a toast, 2 resumes, 3 pauses and 4 asks before deleting.
 * The fields hold the row's bean, views, position and holder as they were at bind time. The dialog
 * listeners and the request callback in this package read these fields back through their listener
 * reference. Resuming on mobile data goes through a dialog whose buttons are wired to
 * DismissDialogListener and ConfirmDownloadListener.
 */
package com.zendabex.student.homepage.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zendabex.student.R;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.homepage.bean.DownloadManagerBean;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ToastUtils;

import java.io.File;

class ControlClickListener implements View.OnClickListener {
    DownloadManagerBean.DownloadManager manager;
    ImageView progressView;
    ImageView controlView;
    int position;
    DownloadManagerAdapter.DownloadViewHolder holder;
    DownloadManagerAdapter adapter;

    ControlClickListener(DownloadManagerAdapter adapter, DownloadManagerBean.DownloadManager manager, ImageView progressView, ImageView controlView, int position, DownloadManagerAdapter.DownloadViewHolder holder) {
        this.manager = manager;
        this.progressView = progressView;
        this.controlView = controlView;
        this.position = position;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Status is read from the bean rather than the icon, so it reflects changes made by the
        // adapter and by async callbacks since this row was bound.
        switch (manager.getStatus()) {
            case 0: // 未查询
                // Marking 1 before the request keeps a second tap from sending another query;
                // DownloadRequestCallback sets it back to 0 on any failure.
                manager.setStatus(1);
                // 重新加入查询列表
                MyHttpUtils.requestGet(adapter.activity, Constants.BaseUrl + "/v1/download/dubbing/" + manager.getPurchased_course_id(),
                        "", new DownloadRequestCallback(this));

                break;
            case 1: // 正在验证状态也不响应点击事件
                ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.checking_file_status));

                break;
            case 2: // 已暂停，变更为下载中状态
                // Wi-Fi is checked before general availability, so a connected Wi-Fi resumes at
                // once without a prompt.
                if (NetworkUtils.isWifiConnected(adapter.activity)) { // wifi环境直接下载
                    adapter.startDownload(manager, controlView);
                } else if (!NetworkUtils.isNetworkAvailable(adapter.activity)) { // 网络连接失败
                    ToastUtils.show(adapter.activity, adapter.activity.getResources().getString(R.string.network_error));
                } else { // 数据环境提示确认或者取消
                    CustomAlertDialog dialog = new CustomAlertDialog(adapter.activity);
                    // The partial download lives at cacheDir/courseName/md5(zipUrl).zip.tmp, and
                    // its length is the part already fetched, which is subtracted from the size
                    // shown.
                    File zipFile = new File(Constants.getDubbingVideoCacheDirPath(adapter.activity) + "/" + manager.getCourse_name(),
                            MD5Utils.getMD5(manager.getZipUrl()) + ".zip.tmp");
                    long useLen = 0;
                    if (zipFile.exists()) {
                        useLen = zipFile.length();
                    }
                    // Worked example: a zip size of 52428800 with 10485760 already on disk gives
                    // 41943040 / 1024 / 1024.0 = 40.0, shown as 40; the int cast truncates, so
                    // less than 1 MB remaining shows 0.
                    dialog.setTitleText("当前正在使用移动网络，下载该配音包需要约" +
                            (int) ((manager.getZip_size() - useLen) / 1024L / 1024.0) +
                            "MB流量，建议在wifi环境下载");
                    // The cancel-side button carries the download action and the confirm-side
                    // button only dismisses, matching the two listeners set below.
                    dialog.setCancelText("立即下载");
                    dialog.setConfirmText("取消");
                    dialog.setConfirmListener(new DismissDialogListener(this));
                    dialog.setCancelListener(new ConfirmDownloadListener(this));

                    dialog.show();
                }

                break;
            case 3: // 下载中，则变更为暂停状态
                manager.setStatus(2);
                // 图标变更为下载
                MyBitmapUtils.display(controlView, R.mipmap.download_manager_download);
                ToastUtils.show(adapter.activity, adapter.activity.getString(R.string.cancel_download));
                // 暂停下载
                adapter.videoCache.remove(manager.getCourse_name());

                break;
            case 4: // 已下载完成，删除落地的下载文件
                // 删除之前提示一下
                CustomAlertDialog dialog = new CustomAlertDialog(adapter.activity);
                dialog.setTitleText("删除本课配音功能将不可使用，如果想再次使用，重新下载即可");
                dialog.setConfirmListener(new DeleteConfirmListener(this));
                dialog.show();
                break;
        }
    }
}
