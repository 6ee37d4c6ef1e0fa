/*
 * Background task that deletes one course's dubbing cache folders and then posts
 * DeleteDoneRunnable to the adapter's handler, so the UI updates run on that handler's thread.
 */
package com.zendabex.student.homepage.adapter;

import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;

import java.io.File;

class DeleteFilesRunnable implements Runnable {
    DeleteConfirmListener confirmListener;

    DeleteFilesRunnable(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        // 删除该课程配音相关文件及文件夹
        FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(confirmListener.listener.adapter.activity) +
                "/" + confirmListener.listener.manager.getCourse_name() + "/" + confirmListener.listener.manager.getPurchased_course_id()));
        FileUtils.clearFolder(new File(Constants.getDubbingVideoCacheDirPath(confirmListener.listener.adapter.activity) +
                "/" + confirmListener.listener.manager.getCourse_name()));
        FileUtils.deleteFile(Constants.getDubbingVideoCacheDirPath(confirmListener.listener.adapter.activity) +
                "/" + confirmListener.listener.manager.getCourse_name());

        confirmListener.listener.adapter.handler.post(new DeleteDoneRunnable(this));
    }
}
