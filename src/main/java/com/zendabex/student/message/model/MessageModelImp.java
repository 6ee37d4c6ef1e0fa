/*
 * Builds both join-class requests with MyHttpUtils against Constants.BaseUrl: a GET for the list
 * and a PUT with a small JSON body for a decision. Responses go unparsed to the caller's listener.
 */
package com.zendabex.student.message.model;

import android.content.Context;

import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModelImp implements MessageModel {

    /**
     * 获取加入班级的申请/v1/messages/apply
     */
    @Override
    public void getJoinApply(Context context, boolean showDialog, OnRequestListener<String> listener) {
        // Empty parameter string; showDialog is passed straight through to MyHttpUtils.
        MyHttpUtils.requestGet(context, showDialog, Constants.BaseUrl + "/v1/messages/apply", "", listener);
    }

    /**
     * 处理加入班级的申请/v1/messages/apply/{messageId}
     */
    @Override
    public void passJoinApply(Context context, String messageId, String action, OnRequestListener<String> listener) {
        // The body is {"action": action}; a null action leaves the key out of the body.
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // messageId is appended raw to the path, so a null id becomes the literal text "null".
        MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/messages/apply/" + messageId, object.toString(), listener);
    }
}
