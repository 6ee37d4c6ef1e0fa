/*
 * Handles the page where an SMS captcha is typed. It can resend a register captcha and log in with
 * the captcha only, saving the reply in the view's SharedPreferences as logged in. It then opens
 * the profile page on a first login or lets the view navigate. destroy clears the view, and the
 * login callbacks check for that, so a late reply after the page is gone does nothing.
 */
package com.zendabex.student.login.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendabex.student.R;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.model.LoginModel;
import com.zendabex.student.login.model.LoginModelImp;
import com.zendabex.student.login.view.CaptchaView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入短信验证码登录
 */
public class CaptchaPresenter {

    CaptchaView mView;
    LoginModel model;

    public CaptchaPresenter(CaptchaView view) {
        this.mView = view;
        this.model = new LoginModelImp();
    }

    /**
     * Call when the page goes away; after this, sendCaptcha and verifyCaptcha must not be started,
     * since both read mView before sending.
     */
    public void destroy() {
        this.mView = null;
    }

    /**
     * 重新发送验证码
     */
    public void sendCaptcha(final Context context, final OnRequestListener listener) {
        model.getRegisterCaptcha(context, mView.getPhoneNum(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showSuccess(context, context.getString(R.string.send_captcha_success));
                // The caller's listener runs after the toast, with the raw reply.
                listener.onSuccess(result);
            }

            @Override
            public void onFail(ErrorResult error) {
                try {
                    ToastUtils.showWarning(context, error.getResult().getError());
                } catch (Exception e) {
                    ToastUtils.showWarning(context, context.getString(R.string.send_captcha_fail));
                }
                // Passed the same ErrorResult after the warning toast.
                listener.onFail(error);
            }
        });
    }

    /**
     * 用输入的验证码登录
     */
    public void verifyCaptcha(final Context context) {
        mView.showLoading();
        // A null password makes doRegister send only mobile and captcha.
        model.doRegister(context, mView.getPhoneNum(), mView.getCaptchaCode(), null, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply arriving after destroy is dropped, user data included.
                if (mView == null) {
                    return;
                }
                mView.hideLoading();
                LogUtils.e("登录返回:" + result);
                Map<String, Object> map = new HashMap<>();
                map.put("type", "message");
                CollectorUtils.OnEvent(context, "login", map);
                LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                // Unlike BindOtherPresenter, isLogined is set true here whatever the account's
                // password flag.
                saveUser(user);
                // navigateAfterLogin leaves the choice of the next page to the view.
                if (user.getResult().isFirstLogin()) {
                    mView.goToUserInfo();
                } else {
                    mView.navigateAfterLogin();
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                if (mView == null) {
                    return;
                }
                mView.hideLoading();
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
            }
        });
    }

    private void saveUser(LoginBean user) {
        // Same keys as BindOtherPresenter.saveUser, written to SharedPreferences from the view;
        // mobile keeps its old value when the reply has none.
        SharedPreferences.Editor userConfig = mView.getPreferences().edit();
        userConfig.putBoolean("isLogined", true);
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
