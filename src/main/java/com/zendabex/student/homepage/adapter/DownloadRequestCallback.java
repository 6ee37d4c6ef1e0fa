/*
 * Receives the detail query response started by a control tap and passes a successful one to the
 * adapter's handleDownloadDetail, along with the views captured by ControlClickListener.
 */
package com.zendabex.student.homepage.adapter;

import com.zendabex.student.R;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

class DownloadRequestCallback implements OnRequestListener<String> {
    ControlClickListener listener;

    DownloadRequestCallback(ControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response) {
        LogUtils.e("查询" + listener.manager.getCourse_name() + "返回:" + response);
        if (MyHttpUtils.isSuccess(response)) {
            // Setting 2 here marks the row paused before handleDownloadDetail runs; its error
            // branch acts only on status 1, so it then skips its own reset and icon change.
            listener.manager.setStatus(2);
            listener.adapter.handleDownloadDetail(listener.manager, response,
                    listener.progressView, listener.controlView,
                    listener.position, listener.holder.itemView);
        } else {
            // A non-success body here, or a network failure in onFail, returns the row to 0, so
            // the next tap sends the query again.
            listener.manager.setStatus(0);
            ToastUtils.show(listener.adapter.activity,
                    "查询" + listener.manager.getCourse_name() + "失败，请点击重新查询");
        }
    }

    @Override
    public void onFail(ErrorResult errorResult) {
        listener.manager.setStatus(0);
        MyHttpUtils.onError(listener.adapter.activity, errorResult, listener.adapter.activity.getString(R.string.network_fail));
    }
}
