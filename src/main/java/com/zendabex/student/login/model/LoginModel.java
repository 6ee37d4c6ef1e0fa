/*
 * Declares the account requests the login screens make. Each one reports a raw response string or
 * an ErrorResult through its listener, and LoginModelImp is the implementation both presenters
 * create.
 */
package com.zendabex.student.login.model;

import android.app.Activity;
import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

/**
 * resetPassword and setPassword use the same endpoint and differ only in naming the account by
 * mobile or by token.
 */
public interface LoginModel {

    /**
     * 获取注册（验证码登录）验证码
     */
    void getRegisterCaptcha(Context context, String mobile, OnRequestListener<String> listener);

    /**
     * 获取重置密码验证码
     */
    void getResetCaptcha(Context context, String mobile, OnRequestListener<String> listener);

    /**
     * 验证码注册/登录，password 为空时只用验证码登录
     */
    void doRegister(Context context, String mobile, String captcha, String password, OnRequestListener<String> listener);

    /**
     * 密码登录
     */
    void loginByPassword(Context context, String mobile, String password, OnRequestListener<String> listener);

    /**
     * 第三方登录，otherString 为第三方平台信息的json
     */
    void otherLogin(Activity context, String otherString, OnRequestListener<String> listener);

    /**
     * 忘记密码后重置密码
     */
    void resetPassword(Context context, String mobile, String password, OnRequestListener<String> listener);

    /**
     * 首次登录设置密码
     */
    void setPassword(Context context, String token, String password, OnRequestListener<String> listener);
}
