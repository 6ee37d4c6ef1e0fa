/*
 * Callbacks a phone-and-captcha page gives BindOtherPresenter: inputs, loading, countdown and
 * navigation. Defaults pair old and new names so that either one can be overridden. goSetPassword
 * and onLoginResult are complete defaults; onLoginResult does nothing and is called with true and
 * the bean, or with false and null.
 */
package com.zendabex.student.login.view;

import android.content.Context;
import android.content.Intent;

import com.zendabex.student.login.SetPasswordActivity;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.utils.ConfigFileUtils;

/**
 * 手机号+验证码登录/绑定手机号的页面。
 * 绑定手机号页面与验证码登录页面对同一操作用了不同的方法名，成对的方法互相转调，页面实现其中一个即可。
 */
public interface BindOtherView {

    void showLoading();

    void hideLoading();

    //输入的手机号
    String getPhone();

    //清空输入的手机号
    void clearPhone();

    //验证码发送成功，开始倒计时
    void startCountdown();

    //输入的验证码
    String getCaptcha();

    //聚焦验证码输入框
    void focusCaptcha();

    //设置获取验证码按钮是否可用
    default void setCaptchaEnabled(boolean enabled) {
        // BindOtherPresenter calls setCaptchaEnabled, so pages that override only
        // setCaptchaButtonEnabled still receive it.
        setCaptchaButtonEnabled(enabled);
    }

    default void setCaptchaButtonEnabled(boolean enabled) {
        setCaptchaEnabled(enabled);
    }

    //保存登录信息的配置
    default ConfigFileUtils getConfigFile() {
        // BindOtherPresenter.saveUser reads the config through getConfigFile.
        return getConfigFileUtils();
    }

    default ConfigFileUtils getConfigFileUtils() {
        return getConfigFile();
    }

    default Context getActivityContext() {
        return getAppContext();
    }

    default Context getAppContext() {
        return getActivityContext();
    }

    //登录成功跳转主页
    default void goHomepage() {
        goToHomepage();
    }

    default void goToHomepage() {
        goHomepage();
    }

    //首次登录跳转完善个人信息
    default void goUserInfo() {
        goToUserInfo();
    }

    default void goToUserInfo() {
        goUserInfo();
    }

    //账号没有密码，跳转设置密码
    default void goSetPassword(boolean isFirstLogin, LoginBean loginBean) {
        // The context comes from the getActivityContext pair; only title and isFirstLogin go on
        // the intent, so SetPasswordActivity gets no loginBean.
        Intent intent = new Intent(getActivityContext(), SetPasswordActivity.class);
        intent.putExtra("title", "setPassword");
        intent.putExtra("isFirstLogin", isFirstLogin);
        getActivityContext().startActivity(intent);
    }

    //每次登录请求的结果
    default void onLoginResult(boolean isSuccess, LoginBean loginBean) {
    }
}
