/*
 * Builds each account request as a small JSON body and passes it to MyHttpUtils against
 * Constants.BaseUrl; no method parses the reply. The two captcha requests share getCaptcha and
 * differ only in the type field. Password login, third-party login, reset and set use PUT, and the
 * captcha and register calls use POST.
 */
package com.zendabex.student.login.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModelImp implements LoginModel {

    /**
     * 发送验证码/v1/users/captcha
     */
    private void getCaptcha(Context context, String mobile, String type, OnRequestListener<String> listener) {
        // The body is {mobile, type}, with type register or reset; org.json drops a key whose
        // value is null, so a null mobile is simply left out.
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("type", type);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were set.
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/users/captcha", object.toString(), listener);
    }

    @Override
    public void getRegisterCaptcha(Context context, String mobile, OnRequestListener<String> listener) {
        getCaptcha(context, mobile, "register", listener);
    }

    @Override
    public void getResetCaptcha(Context context, String mobile, OnRequestListener<String> listener) {
        getCaptcha(context, mobile, "reset", listener);
    }

    /**
     * 验证码登录/注册/v3/users
     */
    @Override
    public void doRegister(Context context, String mobile, String captcha, String password, OnRequestListener<String> listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("captcha", captcha);
            // An empty or null password is omitted, which makes this a captcha-only login;
            // CaptchaPresenter calls it that way with null.
            if (!TextUtils.isEmpty(password)) {
                object.put("password", password);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v3/users", object.toString(), listener);
    }

    /**
     * 密码登录/v2/users/auth
     */
    @Override
    public void loginByPassword(Context context, String mobile, String password, OnRequestListener<String> listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares the auth path with otherLogin; only the body differs.
        MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", object.toString(), listener);
    }

    /**
     * 第三方登录/v2/users/auth
     */
    @Override
    public void otherLogin(Activity context, String otherString, OnRequestListener<String> listener) {
        // otherString is sent unchanged as the request body, so the caller must supply the JSON
        // itself.
        MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", otherString, listener);
    }

    /**
     * 重置密码/v1/users/password
     */
    @Override
    public void resetPassword(Context context, String mobile, String password, OnRequestListener<String> listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same PUT path as setPassword; here the account is named by mobile.
        MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/password", object.toString(), listener);
    }

    /**
     * 设置密码/v1/users/password
     */
    @Override
    public void setPassword(Context context, String token, String password, OnRequestListener<String> listener) {
        JSONObject object = new JSONObject();
        try {
            // Here the account is named by token instead of mobile.
            object.put("token", token);
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/password", object.toString(), listener);
    }
}
