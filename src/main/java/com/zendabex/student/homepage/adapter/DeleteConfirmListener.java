/*
 * Confirm handler for the delete prompt: closes it, shows a loading overlay naming the course,
 * then deletes the course files on a new thread through DeleteFilesRunnable.
 */
package com.zendabex.student.homepage.adapter;

import android.content.DialogInterface;

import com.zendabex.student.dialog.LoadingDialog;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    ControlClickListener listener;

    DeleteConfirmListener(ControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 显示遮罩
        LoadingDialog.showLoadingWithText(listener.adapter.activity,
                "正在删除" + listener.manager.getCourse_name());

        // 独立线程删除资源
        new Thread(new DeleteFilesRunnable(this)).start();
    }
}
