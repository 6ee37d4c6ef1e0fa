/*
 * Runs on the adapter's handler after the course files are deleted; it shows success, hides the
 * overlay and resets the row so it can be downloaded again.
 */
package com.zendabex.student.homepage.adapter;

import com.zendabex.student.R;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.utils.MD5Utils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;

class DeleteDoneRunnable implements Runnable {
    DeleteFilesRunnable filesRunnable;

    DeleteDoneRunnable(DeleteFilesRunnable filesRunnable) {
        this.filesRunnable = filesRunnable;
    }

    @Override
    public void run() {
        // 提示成功，隐藏遮罩
        ToastUtils.show(filesRunnable.confirmListener.listener.adapter.activity,
                filesRunnable.confirmListener.listener.adapter.activity.getString(R.string.delete_success));
        LoadingDialog.dismissLoading();

        // Status 2 rather than 0 means the next tap resumes downloading directly instead of
        // querying the course detail again.
        filesRunnable.confirmListener.listener.manager.setStatus(2);
        // 图标变更为下载
        MyBitmapUtils.display(filesRunnable.confirmListener.listener.controlView, R.mipmap.download_manager_download);
        // Removing the md5(zipUrl)_progress key makes updateProgress read its 0 default and hide
        // the progress view in the call below.
        filesRunnable.confirmListener.listener.adapter.progressConfig.edit()
                .remove(MD5Utils.getMD5(filesRunnable.confirmListener.listener.manager.getZipUrl()) + "_progress")
                .commit();
        filesRunnable.confirmListener.listener.adapter.updateProgress(MD5Utils.getMD5(filesRunnable.confirmListener.listener.manager.getZipUrl()),
                filesRunnable.confirmListener.listener.progressView);
    }
}
