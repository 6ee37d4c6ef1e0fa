/*
 * Sends profile updates and reads the profile over HTTP through MyHttpUtils. updateUserProfile
 * builds a JSON body from the fields it is given and looks up the stored user id in the "config"
 * settings through ConfigFileUtils. It then PUTs the body to that user's path. Both methods pass
 * the response or error to the caller's listener unchanged.
 */
package com.zendabex.student.homepage.api;

import android.content.Context;
import android.text.TextUtils;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApiImpl implements UserApi {
    @Override
    public void updateUserProfile(Context context,String nickname, String trueName, String avatarId, String birthday, String location, String gender, OnRequestListener<String> listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Optional fields are added only when non-empty, so a null or empty argument leaves
            // that key out of the body.
            if (!TextUtils.isEmpty(nickname)){
                jsonObject.put("nickname", nickname);
            }
            // trueName skips the emptiness check. JSONObject.put removes the key when the value is
            // null, so a null trueName is also absent, while an empty one is sent as an empty
            // string.
            jsonObject.put("trueName", trueName);
            if (!TextUtils.isEmpty(birthday)){
                jsonObject.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(avatarId)){
                jsonObject.put("avatarId", avatarId);
            }
            if (!TextUtils.isEmpty(location)){
                jsonObject.put("location", location);
            }
            if (!TextUtils.isEmpty(gender)){
                jsonObject.put("gender", gender);
            }
            // If the stored userId is empty, a busy-system toast is shown and the method returns
            // before any request. The listener then receives neither onSuccess nor onFail.
            ConfigFileUtils instance = ConfigFileUtils.getInstance(context, "config");
            if (TextUtils.isEmpty(instance.getString("userId",""))){
                ToastUtils.show(context,"系统繁忙，请稍后再试");
                return;
            }
            // The user id is read from the store a second time here to build /v1/users/{userId},
            // and the JSON built above is sent as the body.
            MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/"+ instance.getString("userId",""), jsonObject.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    listener.onSuccess(response);
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    listener.onFail(errorResult);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body is only printed, and the listener is not
            // called in that case either.
            e.printStackTrace();

        }

    }

    @Override
    public void getUserProfile(Context context, OnRequestListener<String> listener) {
        // GETs the users path with a trailing slash and no id, whereas updateUserProfile appends
        // the stored user id.
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/users/",  "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }
}
