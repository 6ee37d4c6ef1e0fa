/*
 * Declares what a login screen lets other code do: read the typed phone number and captcha, switch
 * the captcha button and countdown on or off, and reach the activity and config store. It also
 * lets that code send the user to the homepage, password setup or user-info screens, or report a
 * failed third-party login.
 */
package com.zendabex.student.login.view;

import android.app.Activity;

import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.utils.ConfigFileUtils;

public interface LoginView {

    void showLoading();

    void hideLoading();

    //获取验证码按钮是否可用
    void canGetCaptcha(boolean canGet);

    //清空输入的手机号
    void clearPhoneNum();

    //输入的手机号
    String getPhoneNum();

    //输入的验证码
    String getCaptcha();

    Activity getContext();

    ConfigFileUtils getSp();

    //验证码发送成功后开始倒计时
    void setCaptchaTime();

    //验证码发送成功后聚焦验证码输入框
    void setFocusAfterGetCaptcha();

    void gotoHomepage();

    void gotoSetPassword(boolean isFirstLogin, LoginBean loginBean);

    void gotoUserInfoSetting();

    //第三方登录失败
    void otherLoginError();
}
