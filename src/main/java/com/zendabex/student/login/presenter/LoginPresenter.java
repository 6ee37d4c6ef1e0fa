/*
 * Drives the login screens of the student app. It reads input from a LoginView, sends requests
 * through a LoginModel, parses each JSON reply into a LoginBean, records an analytics event,
 * stores the session in a config file and tells the view where to go next. Every server callback
 * reads the mView field, which onDetach clears, so replies that arrive after detach either return
 * early or skip their view calls. Accounts whose user info reports no password go to the
 * set-password step; the rest are saved as logged in and sent to the homepage.
 */
package com.zendabex.student.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendabex.student.R;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.login.RegisterActivity;
import com.zendabex.student.login.SetPasswordActivity;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.model.LoginModel;
import com.zendabex.student.login.model.LoginModelImp;
import com.zendabex.student.login.view.LoginView;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    Pattern pattern = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
    LoginView mView;
    LoginModel model;
    /**
     * Raw JSON of the latest third-party login. Both otherLogin callbacks parse this field rather
     * than their argument, so they see whatever the most recent call stored.
     */
    String otherString;
    /**
     * Filled only by the otherLogin failure path for unbound accounts, and overwritten on each
     * such failure.
     */
    String nickName;
    String avatar;
    /**
     * Holds the raw gender text from the platform JSON until otherLogin rewrites it to "1" or "2"
     * before passing it on.
     */
    String gender;


    /**
     * The model is always a fresh LoginModelImp, so the view is the only dependency the caller
     * supplies.
     */
    public LoginPresenter(LoginView view) {
        this.mView = view;
        this.model = new LoginModelImp();
    }

    /**
     * Call this when the view goes away. Callbacks that are still pending then find mView null and
     * leave the view alone.
     */
    public void onDetach() {
        this.mView = null;
    }

    /**
     * Needs a live view, because mView is read before any null check. A number that is empty or
     * shorter than 11 characters is rejected locally: "1381234567" (10 characters) gets the format
     * toast, while 11 or more characters pass unchanged.
     */
    public void getRegisterCode(final Context context) {
        if (TextUtils.isEmpty(mView.getPhoneNum()) || mView.getPhoneNum().length() < 11) {
            ToastUtils.show(context, "手机号码格式错误!");
            return;
        }
        // The number is lowercased before sending, and only the length check stands between the
        // input and the request.
        model.getRegisterCaptcha(context, mView.getPhoneNum().toLowerCase(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply after onDetach does nothing, so the countdown and focus change are
                // skipped.
                if (mView == null) return;
                mView.hideLoading();
                mView.setCaptchaTime();
                mView.setFocusAfterGetCaptcha();
                ToastUtils.showSuccess(context,context.getString(R.string.send_captcha_success));
            }

            @Override
            public void onFail(ErrorResult error) {
                if (mView != null) mView.hideLoading();
                // The server's own error text is preferred. If the error result or its message
                // cannot be read, the catch falls back to the generic send-failure string.
                try {
                    ToastUtils.showWarning(context,error.getResult().getError());
                } catch (Exception e) {
                    ToastUtils.showWarning(context,context.getString(R.string.send_captcha_fail));
                }
            }
        });
    }

    /**
     * Follows the same flow as getRegisterCode but asks the model for a reset captcha. The same
     * 11-character precondition applies, and a live view is required.
     */
    public void getResetCaptcha(Context context) {
        if (TextUtils.isEmpty(mView.getPhoneNum()) || mView.getPhoneNum().length() < 11) {
            ToastUtils.show(context, "手机号码格式错误!");
            return;
        }
        model.getResetCaptcha(context, mView.getPhoneNum().toLowerCase(), new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mView == null) return;
                mView.hideLoading();
                mView.setCaptchaTime();
                mView.setFocusAfterGetCaptcha();
                ToastUtils.showSuccess(context,context.getString(R.string.send_captcha_success));
            }

            @Override
            public void onFail(ErrorResult error) {
                if (mView != null) mView.hideLoading();
                try {
                    ToastUtils.showWarning(context,error.getResult().getError());
                } catch (Exception e) {
                    ToastUtils.showWarning(context,context.getString(R.string.send_captcha_fail));
                }
            }
        });
    }

    /**
     * A null password marks a captcha login, which is the only case that logs the "message" login
     * event here.
     */
    public void doRegister(final Context context, String phone, String registerCaptcha, final String password) {
        model.doRegister(context, phone, registerCaptcha, password, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mView == null) return;
                mView.hideLoading();
                if (password == null) {//使用验证码登录
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "message");
                    CollectorUtils.OnEvent(context, "login", map);
                }
                LogUtils.e("登录返回:"+result);
                // The reply is assumed to carry result and userInfo. Their flags decide between
                // setting a password first, passing along isFirstLogin, and saving the session
                // straight away.
                LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                if (!user.getResult().getUserInfo().isPassword()) {
                    mView.gotoSetPassword(user.getResult().isFirstLogin(),user);
                } else {
                    saveUser(context,user);
                    mView.gotoHomepage();
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, "注册失败");
                if (mView != null) mView.hideLoading();
            }
        });
    }

    /**
     * Every successful reply logs a "password" login event before anything else is checked.
     */
    public void loginByPassword(final Context context, String phone, String password) {
        LogUtils.e("登录手机号"+phone);
        model.loginByPassword(context, phone, password, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (mView == null) return;
                mView.hideLoading();
                Map<String, Object> map = new HashMap<>();
                map.put("type", "password");
                CollectorUtils.OnEvent(context, "login", map);
                LogUtils.e("登录返回:"+result);
                final LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                // Shows the optional server message only when it is non-empty, before routing on
                // the password flag.
                if (!TextUtils.isEmpty(user.getResult().getToast())) {
                    ToastUtils.show(context, user.getResult().getToast());
                }
                if (!user.getResult().getUserInfo().isPassword()) {
                    mView.gotoSetPassword(user.getResult().isFirstLogin(),user);
                } else {
                    saveUser(context,user);
                    mView.gotoHomepage();
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                if (mView != null) mView.hideLoading();
            }
        });

    }

    /**
     * The Activity parameter is needed because the unbound-account path uses
     * startActivityForResult, so the result returns to this activity.
     */
    public void otherLogin(final Activity context, String otherString) {
        this.otherString = otherString;
        LogUtils.e("第三方登录:" + this.otherString);
        model.otherLogin(context, this.otherString, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("第三方登录返回:"+result);
                if (mView == null) return;
                // A reply that does not pass isSuccess is ignored entirely: no navigation happens
                // and the loading state is not touched.
                if(MyHttpUtils.isSuccess(result)) {
                    try {
                        JSONObject otherObj = new JSONObject(LoginPresenter.this.otherString);
                        Map<String, Object> map = new HashMap<>();
                        // Only "weixin" maps to the "wechat" event type. Any other platform value,
                        // or a platform string that cannot be parsed, is recorded as "qq" or
                        // skipped by the catch.
                        if ("weixin".equals(otherObj.getString("platform"))) {
                            map.put("type", "wechat");
                        } else {//qq
                            map.put("type", "qq");
                        }
                        CollectorUtils.OnEvent(context, "login", map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                    // Accounts without a password are still saved, but with isLogined false, so
                    // they open SetPasswordActivity directly instead of the view's
                    // gotoSetPassword. Accounts with a password are saved as logged in and go
                    // straight to NewHomepageActivity.
                    if(user.getResult().getUserInfo().isPassword()) {
                        saveUser(context,user);
                        Intent intent = new Intent(mView.getContext(),NewHomepageActivity.class);
                        mView.getContext().startActivity(intent);
                    }else{
                        saveUser(context,user,false);
                        Intent intent = new Intent(mView.getContext(), SetPasswordActivity.class);
                        mView.getContext().startActivity(intent);
                    }
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                // This is the only failure that leads to registration; every other failure goes to
                // the else branch. Both platform branches build the same RegisterActivity intent,
                // and a platform that is neither "weixin" nor "qq" does nothing here.
                if ("400".equals(error.getCode())  && error.getResult() != null && "20100".equals(error.getResult().getCode())) {//第三方登录未绑定
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(LoginPresenter.this.otherString);
                        if ("weixin".equals(jsonObject.getString("platform"))) {
                            nickName = jsonObject.getString("nickName");
                            avatar = jsonObject.getString("avatar");
                            gender = jsonObject.getString("gender");

                            Intent registerIntent = new Intent(context, RegisterActivity.class);
                            registerIntent.putExtra("avatar", avatar);
                            registerIntent.putExtra("title", "bindOther");
                            registerIntent.putExtra("nickname", nickName);
                            registerIntent.putExtra("otherString", LoginPresenter.this.otherString);
                            // Any gender text containing "男" becomes "1"; everything else,
                            // including an empty string, becomes "2".
                            if(gender.contains("男")){
                                gender="1";
                            } else  {
                                gender="2";
                            }
                            registerIntent.putExtra("gender", gender);
                            // RegisterActivity is started with request code 2147, so the
                            // activity's result handler must match on that value.
                            context.startActivityForResult(registerIntent, 2147);
                        }else if("qq".equals(jsonObject.getString("platform")) ){
                            LogUtils.e("qq登录需要绑定账号");
                            nickName = jsonObject.getString("nickName");
                            avatar = jsonObject.getString("avatar");
                            gender = jsonObject.getString("gender");

                            Intent registerIntent = new Intent(context, RegisterActivity.class);
                            registerIntent.putExtra("avatar", avatar);
                            registerIntent.putExtra("title","bindOther");
                            registerIntent.putExtra("nickname", nickName);
                            registerIntent.putExtra("otherString", LoginPresenter.this.otherString);
                            if(gender.contains("男")){
                                gender="1";
                            } else {
                                gender="2";
                            }
                            registerIntent.putExtra("gender",gender);
                            context.startActivityForResult(registerIntent, 2147);
                        }
                    } catch (JSONException e) {
                        // A missing platform, nickName, avatar or gender key lands here, and the
                        // user sees a generic third-party failure toast.
                        e.printStackTrace();
                        ToastUtils.show(context, "第三方登录失败");
                    }
                } else {
                    // Calls otherLoginError before the error handler so the view can reset its
                    // state even when the error toast is shown.
                    if (mView != null) mView.otherLoginError();
                    MyHttpUtils.onError(context, error, "第三方登录失败");
                }
            }

        });
    }

    /**
     * Downloads the image at url to avatar.png in the image cache, then uploads that file as
     * "avatar". The listener receives the upload reply, and a failure at either step reaches
     * listener.onFail with a null error.
     */
    public void downLoadAvatar(Context context,String url, final OnRequestListener<String> listener ) {
        final Context mContext = context;
        File file = new File(Constants.getImageCacheDirPath(context), "avatar.png");
        // Any earlier avatar.png is deleted first, so a leftover file is never uploaded if the
        // download replaces nothing.
        if (file.exists()) {
            file.delete();
        }
        MyHttpUtils.downloadFile(context, url, Constants.getImageCacheDirPath(context), "avatar.png", "正在获取头像...", new OnRequestListener<File>(){

            @Override
            public void onSuccess(File result) {
                MyHttpUtils.uploadFile(mContext, result.getAbsolutePath(), "avatar", false, new OnRequestListener<String>() {

                    @Override
                    public void onFail(ErrorResult error) {
                        listener.onFail(null);
                    }

                    @Override
                    public void onSuccess(String result) {
                        listener.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(ErrorResult error) {
                listener.onFail(null);
            }
        });
    }

    /**
     * Success uses the same routing as login: a reply without a password goes to set-password, and
     * any other reply is saved and opens the homepage.
     */
    public void resetPassword(final Context context,String mobile,String password) {
        model.resetPassword(context, mobile, password, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("重置密码返回:"+result);
                if (mView == null) return;
                mView.hideLoading();
                // A reply that reaches onSuccess but fails isSuccess still counts as a failed
                // password change for the user.
                if (MyHttpUtils.isSuccess(result)) {
                    LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                    if (!user.getResult().getUserInfo().isPassword()) {
                        mView.gotoSetPassword(user.getResult().isFirstLogin(),user);
                    } else {
                        saveUser(context,user);
                        mView.gotoHomepage();
                    }
                    } else {
                    ToastUtils.show(context, "设置密码失败");
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, "设置密码失败");
                if (mView != null) mView.hideLoading();
            }
        });
    }




    /**
     * The token must come from an earlier login reply. On success the returned user is always
     * saved as logged in, without checking the password flag again.
     */
    public void setPassword(final Context context, String token, String password) {

        model.setPassword(context, token, password, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("用户首次设置密码返回:"+result);
                if (mView == null) return;
                mView.hideLoading();
                if (MyHttpUtils.isSuccess(result)) {
                    LoginBean user = GsonUtils.fromJson(result, LoginBean.class);
                    saveUser(context,user);
                    mView.gotoHomepage();
                } else {
                    ToastUtils.show(context, "设置密码失败");
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                MyHttpUtils.onError(context, error, "设置密码失败");
                if (mView != null) mView.hideLoading();
            }
        });

    }

    /**
     * Shortcut used after a completed login; it marks the session as logged in.
     */
    public void saveUser(Context context,LoginBean user) {
        saveUser(context, user, true);
    }

    /**
     * Writes the session into the config file under the app's config path; the change takes effect
     * only when commit runs. The loginTime value is epoch milliseconds at the moment of saving.
     */
    public void saveUser(Context context, LoginBean user, boolean isLogined) {
        // This instance is used only to read "mobile" back for the final log line; it is opened by
        // the bare name "config".
        ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(context, "config");
        ConfigFileUtils.Editor userConfig = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config").edit();
        userConfig.putBoolean("isLogined", isLogined);
        userConfig.putString("userId", user.getResult().getUserId());
        userConfig.putLong("loginTime", System.currentTimeMillis());
        userConfig.putBoolean("isTeacher", user.getResult().isTeacher());
        userConfig.putString("token", user.getResult().getToken());
        userConfig.putString("nickname", user.getResult().getUserInfo().getNickname());
        userConfig.putString("trueName", user.getResult().getUserInfo().getTrueName());
        userConfig.putString("avatar", user.getResult().getUserInfo().getAvatar());
        userConfig.putBoolean("new_login_show_activity", true);//刚登录的标志
        LogUtils.e("mobile:"+user.getResult().getMobile());
        // An empty mobile leaves any previously stored number in place instead of clearing it.
        if(!TextUtils.isEmpty(user.getResult().getMobile())) {
            userConfig.putString("mobile", user.getResult().getMobile());
        }
        userConfig.commit();
        LogUtils.e("保存了手机:"+configFileUtils.getString("mobile","") );
    }
}
