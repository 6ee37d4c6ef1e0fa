/*
 * Runs the sign-in screen. When a stored flag says the user is already logged in, it goes straight
 * to the home screen; otherwise it builds the form and hands each action to a LoginPresenter,
 * which calls back through the LoginView methods implemented here. The useMessageLogin flag
 * switches between password login and SMS-code login, and it decides which fields are shown, which
 * checks run and which presenter call is made. One shared TextWatcher restyles the submit and
 * send-code buttons on every edit, and a Handler-driven runnable counts down the 60-second wait
 * after a code is sent. QQ and WeChat sign-in go through UMShareAPI and store the profile as JSON
 * in otherString, which gotoHomepage uploads to bind the account before leaving.
 */
package com.zendabex.student.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.EnvironmentSelectDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.presenter.LoginPresenter;
import com.zendabex.student.login.view.LoginView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.AsteriskPasswordTransformationMethod;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.NoticeUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {
    private EditText phone_num;
    private EditText captcha;
    private EditText password;
    private TextView login_next;
    private ImageView clear_edit;
    private TextView get_captcha;
    private ImageView login_wechat;
    private ImageView login_qq;
    private TextView switch_password_login;
    private TextView switch_message_login;

    TextView register;
    TextView forget_password;
    private LoginPresenter mPresenter;
    /**
     * Wall-clock time in milliseconds of the last code request, written by setCaptchaTime and read
     * by the countdown runnable.
     */
    long get_captcha_time;

    /**
     * False at start, so the screen opens in password mode; the two switch buttons are the only
     * writers.
     */
    boolean useMessageLogin;

    /**
     * Tap counter and time of the last counted tap for the hidden environment selector; a gap of
     * one second or more restarts the count.
     */
    int clickCount = 0;
    long clickTime = 0;

    ViewGroup captcha_ll;
    ImageView show_password_image;
    /**
     * False means the password is masked, which matches the asterisk transformation set in
     * findView.
     */
    boolean isShowPassword;

    /**
     * Created along with the activity on the UI thread, so the countdown runnable's view updates
     * run there too.
     */
    Handler handler = new Handler();
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Remaining seconds use integer division: 23,400 ms elapsed gives 60 - 23 = 37, shown
            // as "37s". The label updates once a second until 60,000 ms have passed.
            if (System.currentTimeMillis() - get_captcha_time < 60000) {
                // Dropping any pending copy before reposting keeps a single tick chain alive, even
                // if setCaptchaTime posts the runnable again mid-countdown.
                handler.removeCallbacks(this);
                canGetCaptcha(false);
                get_captcha.setText(60 - (System.currentTimeMillis() - get_captcha_time) / 1000 + "s");
                handler.postDelayed(this, 1000);
            } else {
                // Once the wait is over, the button is re-enabled and its text reset, and no
                // further tick is posted, which ends the loop.
                canGetCaptcha(true);
                handler.removeCallbacks(this);
            }

        }
    };

    /**
     * Only reached from onNewIntent. A reused instance shows the maintenance notice again only
     * when the new intent carries the "maintained" extra set to true.
     */
    private void showMaintained() {
        if (getIntent().getBooleanExtra("maintained", false)) {
            NoticeUtils.getInstance().checkMaintained(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).finishOther(this);

        LogUtils.e("isLogined:" + configFileUtils.getBoolean("isLogined", false));
        LogUtils.e("nickname:" + configFileUtils.getString("nickname", ""));
        // When the stored flag is true, the layout is never inflated and mPresenter stays null,
        // which is why onDestroy checks it before detaching.
        if (configFileUtils.getBoolean("isLogined", false)) {
            Intent intent = new Intent(context, NewHomepageActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            findView();
            setListener();
            mPresenter = new LoginPresenter(this);
            // On the normal path the maintenance check runs on every fresh creation, whatever the
            // intent extras say.
            NoticeUtils.getInstance().checkMaintained(context);
        }
    }

    private void findView() {
        phone_num = findViewById(R.id.phone_num);
        login_next = findViewById(R.id.login_next);
        get_captcha = findViewById(R.id.get_captcha);
        login_wechat = findViewById(R.id.login_wechat);
        login_qq = findViewById(R.id.login_qq);

        captcha = findViewById(R.id.captcha);
        password = findViewById(R.id.password);
        clear_edit = findViewById(R.id.clear_edit);
        register = findViewById(R.id.register);
        forget_password = findViewById(R.id.forget_password);
        switch_password_login = findViewById(R.id.switch_password_login);
        switch_message_login = findViewById(R.id.switch_message_login);
        captcha_ll = findViewById(R.id.captcha_ll);
        show_password_image = findViewById(R.id.show_password_image);

        // The field starts masked; the eye icon listener swaps this transformation on and off.
        password.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        // A stored mobile number is prefilled and the clear icon shown at once, because the text
        // watcher is not attached until setListener runs.
        if (!TextUtils.isEmpty(configFileUtils.getString("mobile", ""))) {
            phone_num.setText(configFileUtils.getString("mobile", ""));
            clear_edit.setVisibility(View.VISIBLE);
        }
        // Third-party login buttons are hidden in this case, so the QQ and WeChat branches of
        // onClick cannot be reached from them.
        if (MyApplication.isXunfei(context)) {
            login_qq.setVisibility(View.GONE);
            login_wechat.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        login_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("type", "login");
                CollectorUtils.OnEvent(context, "login_extra", maps);

                // Checks run in order, and the first that fails shows its toast and stops. First
                // the phone must have at least 11 characters. Then, in password mode, the password
                // must have at least 6; in SMS mode the code must be non-empty and then at least
                // 6. For example, "1380000" fails the first check whatever else is typed.
                if (TextUtils.isEmpty(phone_num.getText().toString()) || phone_num.getText().toString().length() < 11) {
                    ToastUtils.show(context, "手机号码格式错误!");
                } else if (!useMessageLogin && (TextUtils.isEmpty(password.getText().toString()) || password.getText().toString().length() < 6)) {
                    ToastUtils.show(context, "密码长度为6-12位");
                } else if (useMessageLogin && TextUtils.isEmpty(captcha.getText().toString())) {
                    ToastUtils.show(context, "请输入验证码");
                } else if (useMessageLogin && captcha.getText().length() < 6) {
                    ToastUtils.show(context, "验证码格式错误");
                } else {
                    // A valid SMS login goes through doRegister with a null third argument, while
                    // password login uses loginByPassword. The outcome comes back through the
                    // LoginView callbacks, such as gotoHomepage or gotoSetPassword.
                    if (useMessageLogin) {
                        mPresenter.doRegister(context, phone_num.getText().toString(), captcha.getText().toString(), null);
                    } else {
                        mPresenter.loginByPassword(context, phone_num.getText().toString(), password.getText().toString());
                    }
                }
            }
        });

        get_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the context is passed, not the number. The countdown starts when
                // setCaptchaTime is called back, not on this click.
                mPresenter.getRegisterCode(context);
            }
        });


        show_password_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the transformation method can move the cursor, so its position is saved
                // first and restored after the swap.
                int i = password.getSelectionStart();
                if (isShowPassword) {
                    MyBitmapUtils.display(show_password_image, R.mipmap.hide_password);
                    password.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                } else {
                    MyBitmapUtils.display(show_password_image, R.mipmap.show_password);
                    // A null transformation shows the raw characters.
                    password.setTransformationMethod(null);
                }
                password.setSelection(i);
                isShowPassword = !isShowPassword;
            }
        });

        // QQ and WeChat taps are routed to this activity's own onClick, unlike the other buttons,
        // which use inline listeners.
        ViewSetUtils.setOnClick(this, login_qq, login_wechat);

        clear_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_num.setText("");
            }
        });

        // One watcher is attached to the phone, code and password fields. Any edit in any of them
        // re-evaluates the clear icon, the submit button style and the send-code opacity.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(phone_num.getText().toString())) {
                    clear_edit.setVisibility(View.VISIBLE);
                } else {
                    clear_edit.setVisibility(View.GONE);
                }

                // The submit button gets its active background only when the phone has at least 11
                // characters or starts with "00", and the field for the current mode has at least
                // 6 characters. For example, phone "13800000000" with password "abc" keeps
                // login_next1, while "abcdef" switches it to login_next. The style is cosmetic;
                // the click handler runs its own checks.
                if (phone_num.getText().toString().length() < 11 && !phone_num.getText().toString().startsWith("00")) {
                    login_next.setBackgroundResource(R.mipmap.login_next1);
                } else {
                    if (useMessageLogin) {
                        if (captcha.getText().toString().length() >= 6) {
                            login_next.setBackgroundResource(R.mipmap.login_next);
                        } else {
                            login_next.setBackgroundResource(R.mipmap.login_next1);
                        }
                    } else {
                        if (password.getText().toString().length() >= 6) {
                            login_next.setBackgroundResource(R.mipmap.login_next);
                        } else {
                            login_next.setBackgroundResource(R.mipmap.login_next1);
                        }
                    }
                }

                // Opacity follows the phone length only while the button shows the idle send text.
                // During the countdown the label reads "37s" and similar, so it stays fully
                // opaque.
                if (get_captcha.getText().equals(getResources().getString(R.string.send_captcha))) {
                    if (phone_num.getText().toString().length() < 11) {
                        get_captcha.setAlpha(0.5f);
                    } else {
                        get_captcha.setAlpha(1f);
                    }
                } else {
                    get_captcha.setAlpha(1f);
                }
            }
        };
        captcha.addTextChangedListener(textWatcher);
        password.addTextChangedListener(textWatcher);
        phone_num.addTextChangedListener(textWatcher);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("type", "register");
                CollectorUtils.OnEvent(context, "login_extra", maps);
                Intent intent = new Intent(context, RegisterActivity.class);
                // The same RegisterActivity serves both registration and password reset, told
                // apart by the "title" extra.
                intent.putExtra("title", "register");
                startActivity(intent);
            }
        });

        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> maps = new HashMap<>();
                maps.put("type", "forget_password");
                CollectorUtils.OnEvent(context, "login_extra", maps);
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("title", "forget");
                startActivity(intent);
            }
        });

        // In debug builds, five quick taps open the environment selection dialog
        findViewById(R.id.environment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole gesture is ignored unless LogUtils.isDebug is set.
                if (!LogUtils.isDebug) return;
                // Trace: the first tap sets the count to 1, and taps two to four, each within a
                // second of the one before, raise it to 4. The fifth tap opens the dialog and
                // resets the count to 0. A pause of a second or more at any point starts over at
                // 1.
                if (System.currentTimeMillis() - clickTime < 1000) {
                    if (clickCount == 4) {
                        clickCount = 0;
                        EnvironmentSelectDialog dialog = new EnvironmentSelectDialog(context);
                        dialog.show();
                    } else {
                        clickTime = System.currentTimeMillis();
                        clickCount++;
                    }
                } else {
                    clickTime = System.currentTimeMillis();
                    clickCount = 1;
                }

            }
        });

        switch_password_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a real mode change restyles the switches and clears the password; tapping
                // the already active switch leaves the form unchanged.
                if (useMessageLogin) {
                    forget_password.setVisibility(View.VISIBLE);
                    switch_password_login.setBackgroundResource(R.mipmap.switch_password_login_bg1);
                    switch_message_login.setBackgroundResource(R.mipmap.switch_message_login_bg);
                    switch_password_login.setTextColor(getResources().getColor(R.color.text_ffffff));
                    switch_message_login.setTextColor(getResources().getColor(R.color.text_92e4fe));
                    // INVISIBLE rather than GONE keeps the row's layout space, as the opposite
                    // switch does for the password field.
                    captcha_ll.setVisibility(View.INVISIBLE);
                    password.setVisibility(View.VISIBLE);
                    password.setText("");
                    show_password_image.setVisibility(View.VISIBLE);
                }
                useMessageLogin = false;
            }
        });

        switch_message_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering SMS mode hides the forgot-password link, clears the typed password and
                // shows the code row; the phone number and any typed code are kept.
                if (!useMessageLogin) {
                    forget_password.setVisibility(View.GONE);
                    switch_password_login.setBackgroundResource(R.mipmap.switch_password_login_bg);
                    switch_message_login.setBackgroundResource(R.mipmap.switch_message_login_bg1);
                    switch_password_login.setTextColor(getResources().getColor(R.color.text_92e4fe));
                    switch_message_login.setTextColor(getResources().getColor(R.color.text_ffffff));
                    captcha_ll.setVisibility(View.VISIBLE);
                    password.setVisibility(View.INVISIBLE);
                    password.setText("");
                    show_password_image.setVisibility(View.INVISIBLE);
                }
                useMessageLogin = true;
            }
        });
    }

    /**
     * The idle text set here is the exact string the text watcher compares against when deciding
     * whether the send button may be dimmed.
     */
    @Override
    public void canGetCaptcha(boolean canGet) {
        if (canGet) {
            get_captcha.setBackgroundResource(R.mipmap.send_captcha);
            get_captcha.setClickable(true);
            get_captcha.setText(getResources().getString(R.string.send_captcha));
        } else {
            get_captcha.setBackgroundResource(R.mipmap.sended_captcha);
            // Disabling changes only the background and clickability; the countdown runnable
            // writes the seconds text.
            get_captcha.setClickable(false);
        }
    }

    @Override
    public void clearPhoneNum() {
        phone_num.setText("");
    }

    /**
     * The presenter is given this activity as its LoginView, so getters like this one are how it
     * can read the form.
     */
    @Override
    public String getCaptcha() {
        return captcha.getText().toString();
    }

    @Override
    public Activity getContext() {
        return context;
    }

    @Override
    public String getPhoneNum() {
        return phone_num.getText().toString();
    }

    /**
     * Exposes the inherited sp helper through the LoginView interface.
     */
    @Override
    public ConfigFileUtils getSp() {
        return sp;
    }

    /**
     * Without a pending third-party profile, the user goes straight home. Otherwise the JSON in
     * otherString is first sent with a PUT to the users/auth endpoint. The home screen opens after
     * any server reply, whether it reports success or not. A request failure only shows an error,
     * and the activity stays open.
     */
    @Override
    public void gotoHomepage() {
        final Intent intent = new Intent(context, NewHomepageActivity.class);
        if (TextUtils.isEmpty(otherString)) {
            startActivity(intent);
            finish();
        } else {
            MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", otherString, new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e("绑定第三方返回:" + response);
                    if (MyHttpUtils.isSuccess(response)) {
                        ToastUtils.show(context, "绑定第三方信息成功");
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(context, "绑定第三方信息失败");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFail(ErrorResult error) {
                    LogUtils.e("绑定第三方失败:" + error);
                    MyHttpUtils.onError(context, error, "绑定第三方失败");
                }
            });
        }
    }

    @Override
    public void gotoSetPassword(boolean isFirstLogin, LoginBean loginBean) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        LogUtils.e("userId:" + loginBean.getResult().getUserId());
        intent.putExtra("title", "setPassword");
        intent.putExtra("isFirstLogin", isFirstLogin);
        intent.putExtra("loginBean", loginBean);
        startActivity(intent);
    }

    @Override
    public void gotoUserInfoSetting() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("isFirstLogin", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    /**
     * JSON profile from the latest QQ or WeChat sign-in. When non-empty, gotoHomepage binds it
     * before navigating. It is cleared by otherLoginError and by an activity result with request
     * code 2147.
     */
    String otherString;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("onActivityResult");
        if (requestCode == 2147) {
            otherString = null;
        }
        // Every result is forwarded to UMShareAPI so that its pending auth listener can be
        // invoked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        final UMShareAPI umShareAPI = UMShareAPI.get(context);
        switch (view.getId()) {
            case R.id.login_qq:
                // This file dismisses the loading dialog only in onError and onCancel; onComplete
                // leaves it open.
                LoadingDialog.showLoading(context);
                umShareAPI.getPlatformInfo(context, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // The stored authorization is deleted as soon as the profile arrives,
                        // before the payload is built.
                        umShareAPI.deleteOauth(context, SHARE_MEDIA.QQ, null);
                        try {

                            JSONObject allJSON = new JSONObject();
                            allJSON.put("platform", "qq");
                            JSONObject authJSON = new JSONObject();
                            // QQ reports expiry under the "expiration" key while WeChat uses
                            // "expires_in"; both end up as expires_in in the auth object.
                            authJSON.put("access_token", map.get("accessToken"));
                            authJSON.put("expires_in", map.get("expiration"));
                            authJSON.put("openid", map.get("openid"));
                            authJSON.put("unionid", map.get("unionid"));
                            allJSON.put("auth", authJSON);
                            allJSON.put("nickName", map.get("name"));
                            allJSON.put("avatar", map.get("iconurl"));
                            allJSON.put("gender", map.get("gender"));
                            otherString = allJSON.toString();
                            LogUtils.e("qq登录请求参数:" + otherString);
                            // The JSON is saved in otherString before the presenter call, so a
                            // later gotoHomepage can bind the same profile.
                            mPresenter.otherLogin(context, otherString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(context, "获取第三方用户信息失败");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(context, "QQ登录失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(context, "QQ登录取消");
                    }
                });
                break;
            case R.id.login_wechat:
                // The installed-client check comes before any loading dialog appears, so the early
                // return leaves nothing to dismiss.
                if (!umShareAPI.isInstall(context, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.show(context, "请先安装微信客户端!");
                    return;
                }
                LoadingDialog.showLoading(context);
                umShareAPI.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        try {
                            umShareAPI.deleteOauth(context, SHARE_MEDIA.QQ, null);
                            JSONObject allJSON = new JSONObject();
                            allJSON.put("platform", "weixin");
                            JSONObject authJSON = new JSONObject();
                            authJSON.put("access_token", map.get("accessToken"));
                            authJSON.put("expires_in", map.get("expires_in"));
                            authJSON.put("openid", map.get("openid"));
                            authJSON.put("unionid", map.get("unionid"));
                            allJSON.put("auth", authJSON);
                            allJSON.put("nickName", map.get("name"));
                            allJSON.put("avatar", map.get("iconurl"));
                            allJSON.put("gender", map.get("gender"));
                            otherString = allJSON.toString();

                            LogUtils.e("微信登录请求参数:" + otherString);
                            mPresenter.otherLogin(context, otherString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(context, context.getString(R.string.network_fail));
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(context, "微信登录失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(context, "微信登录取消");
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the already-logged-in path, and detaching happens before the
        // superclass teardown.
        if (mPresenter != null) mPresenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void otherLoginError() {
        // Clearing the profile makes a later gotoHomepage skip the bind request and navigate
        // directly.
        otherString = null;
    }

    @Override
    public void setCaptchaTime() {
        // Stamps the send time and runs the first countdown tick at once; the runnable then
        // reschedules itself every second.
        get_captcha_time = System.currentTimeMillis();
        handler.post(timeRunnable);
    }

    @Override
    public void setFocusAfterGetCaptcha() {
        captcha.requestFocus();
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes showMaintained read the extras of the new intent rather than those of
        // the intent that first created the activity.
        setIntent(intent);
        showMaintained();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the collector sees each foreground period.
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }
}
