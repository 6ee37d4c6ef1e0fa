/*
 * Join-class request operations: fetching pending requests and accepting or rejecting one. Both
 * hand the raw response string to the listener.
 */
package com.zendabex.student.message.model;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

public interface MessageModel {

    /**
     * 获取加入班级的申请（ApplyBean）
     */
    void getJoinApply(Context context, boolean showDialog, OnRequestListener<String> listener);

    /**
     * 处理加入班级的申请，action：active 通过，reject 拒绝
     */
    void passJoinApply(Context context, String messageId, String action, OnRequestListener<String> listener);
}
