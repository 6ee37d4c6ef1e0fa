/*
 * Drives the phone-and-captcha page through BindOtherView. It checks the phone, sends a register
 * captcha, logs in or binds through LoginModel.doRegister, stores the reply in the view's config
 * file and chooses the next page. Binding and login send the same request. uploadAvatar stands
 * apart: it downloads a remote image to the cache, re-uploads it and forwards the result to the
 * caller's listener.
 */
package com.zendabex.student.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zendabex.student.R;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.model.LoginModel;
import com.zendabex.student.login.model.LoginModelImp;
import com.zendabex.student.login.view.BindOtherView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号+验证码登录（第三方账号绑定手机号也走这里）
 */
public class BindOtherPresenter {

    BindOtherView mView;
    /**
     * Always a LoginModelImp, made in the constructor.
     */
    LoginModel model;

    public BindOtherPresenter(BindOtherView view) {
        this.mView = view;
        this.model = new LoginModelImp();
    }

    /**
     * 发送验证码
     */
    public void sendCaptcha(final Context context) {
        // Only emptiness and a minimum of 11 characters are checked: "1380013800" (10 characters)
        // fails, while longer or non-digit input passes on to the server.
        if (TextUtils.isEmpty(mView.getPhone()) || mView.getPhone().length() < 11) {
            ToastUtils.show(context, "手机号码格式错误!");
            return;
        }
        // The button is disabled before the request to stop repeat sends; only failure turns it
        // back on, and success leaves it to the countdown.
        mView.setCaptchaEnabled(false);
        model.getRegisterCaptcha(context, mView.getPhone(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                mView.startCountdown();
                mView.focusCaptcha();
                ToastUtils.showSuccess(context, context.getString(R.string.send_captcha_success));
            }

            @Override
            public void onFail(ErrorResult error) {
                mView.setCaptchaEnabled(true);
                // getResult or getError may be null; any exception falls back to the generic
                // send-failure text.
                try {
                    ToastUtils.showWarning(context, error.getResult().getError());
                } catch (Exception e) {
                    ToastUtils.showWarning(context, context.getString(R.string.send_captcha_fail));
                }
            }
        });
    }

    /**
     * 第三方账号绑定手机号
     */
    public void bindPhone(Context context, String phone, String captcha, String password) {
        // Binding sends exactly the same request and follows the same routing as login.
        login(context, phone, captcha, password);
    }

    /**
     * 验证码登录
     */
    public void login(final Context context, String phone, String captcha, final String password) {
        mView.showLoading();
        model.doRegister(context, phone, captcha, password, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                mView.hideLoading();
                LogUtils.e("登录返回:" + result);
                // The routing below requires the parsed reply to have a result with userInfo.
                LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                Map<String, Object> map = new HashMap<>();
                map.put("type", "message");
                CollectorUtils.OnEvent(context, "login", map);
                // The view hears the outcome before any page change starts.
                mView.onLoginResult(true, user);
                // With no password, the user is saved with isLogined false; it becomes true only
                // when SetPasswordActivity saves the user again.
                if (!user.getResult().getUserInfo().isPassword()) {
                    saveUser(user, false);
                    mView.goSetPassword(user.getResult().isFirstLogin(), user);
                } else {
                    saveUser(user, true);
                    // With a password, a first login goes to the profile page and any other login
                    // goes to the homepage.
                    if (user.getResult().isFirstLogin()) {
                        mView.goUserInfo();
                    } else {
                        mView.goHomepage();
                    }
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                mView.hideLoading();
                mView.onLoginResult(false, null);
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * 下载第三方账号的头像，再上传为自己的头像
     */
    public void uploadAvatar(final Context context, String url, final OnRequestListener listener) {
        // A cached avatar.png from an earlier run is deleted before the download writes to the
        // same name.
        File file = new File(Constants.getImageCacheDirPath(context), "avatar.png");
        if (file.exists()) {
            file.delete();
        }
        MyHttpUtils.downloadFile(context, url, Constants.getImageCacheDirPath(context), "avatar.png", "正在获取头像...", new OnRequestListener<File>() {

            @Override
            public void onSuccess(File result) {
                // The downloaded file is uploaded with the "avatar" argument; both failures and
                // the upload's reply go straight to the caller's listener.
                MyHttpUtils.uploadFile(context, result.getAbsolutePath(), "avatar", false, new OnRequestListener<String>() {

                    @Override
                    public void onFail(ErrorResult error) {
                        listener.onFail(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        listener.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(ErrorResult error) {
                listener.onFail(error);
            }
        });
    }

    /**
     * Uses the same keys as CaptchaPresenter's saveUser, but isLogined comes from the caller and
     * storage is the view's ConfigFileUtils; new_login_show_activity is set on every save.
     */
    private void saveUser(LoginBean user, boolean isLogined) {
        ConfigFileUtils.Editor userConfig = mView.getConfigFile().edit();
        userConfig.putBoolean("isLogined", isLogined);
        userConfig.putString("userId", user.getResult().getUserId());
        userConfig.putLong("loginTime", System.currentTimeMillis());
        userConfig.putBoolean("isTeacher", user.getResult().isTeacher());
        userConfig.putString("token", user.getResult().getToken());
        userConfig.putString("nickname", user.getResult().getUserInfo().getNickname());
        userConfig.putString("trueName", user.getResult().getUserInfo().getTrueName());
        userConfig.putString("avatar", user.getResult().getUserInfo().getAvatar());
        userConfig.putBoolean("new_login_show_activity", true);//刚登录的标志
        if (!TextUtils.isEmpty(user.getResult().getMobile())) {
            userConfig.putString("mobile", user.getResult().getMobile());
        }
        userConfig.commit();
    }
}
