/*
 * Handles the reply to uploading the third-party avatar. The new file id and a range-checked
 * nickname go to setUserInfo; on an unreadable reply or a failed upload, the set-password intent
 * opens with the nickname instead.
 */
package com.zendabex.student.login;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of uploading the third-party avatar: it and the nickname become the new user's profile.
 */
class RegisterActivityClosure12x1 implements OnRequestListener<String> {
    final RegisterActivityClosure12 closure;

    RegisterActivityClosure12x1(RegisterActivityClosure12 closure) {
        this.closure = closure;
    }

    @Override
    public void onSuccess(String t) {
        RegisterActivity activity = closure.activity;
        LogUtils.e("上传头像返回:" + t);
        try {
            JSONObject fileId = new JSONObject(t).getJSONObject("result");
            // Byte length is counted in UTF-8, Android's default charset, where a common Chinese
            // character takes three bytes. A two-character Chinese name is 6 bytes and kept, "abc"
            // is 3 bytes and cleared, and eight Chinese characters are 24 bytes and cleared.
            if (activity.nickname.getBytes().length >= 24 || activity.nickname.getBytes().length <= 3) {
                activity.nickname = "";
            }
            activity.setUserInfo(activity.nickname, fileId.getString("fileId"), new RegisterActivityClosure12x1x1(this));
        } catch (JSONException e) {
            e.printStackTrace();
            if (activity.nickname.getBytes().length < 24 && activity.nickname.getBytes().length > 3) {
                closure.intent.putExtra("nickname", activity.nickname);
            }
            closure.intent.putExtra("gender", activity.gender);
            activity.startActivity(closure.intent);
        }
    }

    @Override
    public void onFail(ErrorResult errorResult) {
        // Here the nickname is passed on as is, without the byte-length range used above.
        closure.intent.putExtra("nickname", closure.activity.nickname);
        closure.activity.startActivity(closure.intent);
    }
}
