/*
 * Declares what a captcha-login screen hands its presenter: loading state, the typed code and
 * phone number, post-login navigation and the preference store.
 */
package com.zendabex.student.login.view;

import android.content.SharedPreferences;

public interface CaptchaView {

    void showLoading();

    void hideLoading();

    //输入的验证码
    String getCaptchaCode();

    //验证码发送到的手机号
    String getPhoneNum();

    //登录成功后跳转
    void navigateAfterLogin();

    //首次登录跳转完善个人信息
    void goToUserInfo();

    //保存登录信息的配置
    SharedPreferences getPreferences();
}
