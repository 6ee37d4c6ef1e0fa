/*
 * Runs the phone-number and captcha screen for several flows, chosen by the "title" intent extra:
 * forget, register, reset, update, bindOther and setting_forget. findView styles the screen for
 * the mode and setListener wires the buttons, while one TextWatcher keeps the buttons' look in
 * step with what has been typed. Captcha requests go through mPresenter, which gets this activity
 * as its LoginView, and the 60 second resend countdown runs on handler. Submitting posts the
 * number and captcha, then either opens SetPasswordActivity or saves the session and opens the
 * homepage. When the otherString extra is present, the number is first added to that JSON and sent
 * in a binding request.
 */
package com.zendabex.student.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.homepage.api.UserApiImpl;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.presenter.LoginPresenter;
import com.zendabex.student.login.view.LoginView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements LoginView {
    EditText phone_num, captcha;

    TextView get_captcha, complete, agreement, privacy, upload_privacy;

    ImageView back, clear_edit;


    ViewGroup root, agreement_and_privacy;

    Pattern pattern;

    LoginPresenter mPresenter;

    /**
     * Created while the activity is built on the main thread, so the countdown posts run on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Wall-clock millis of the latest captcha request; timeRunnable measures the remaining wait
     * from this value.
     */
    long get_captcha_time;

    /**
     * Filled from register()'s response; gotoHomepage reads it to decide on the first-login avatar
     * and nickname set-up, and skips that set-up while it is null.
     */
    LoginBean loginBean;

    /**
     * Read once from the intent; nickname, avatar and gender feed the first-login profile set-up,
     * and otherString is parsed as the JSON body of the binding request.
     */
    String nickname, avatar, otherString, gender, title;

    private CheckBox privacyCheckBox;

    {
        pattern = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The presenter receives this activity as its LoginView.
        mPresenter = new LoginPresenter(this);
        nickname = getIntent().getStringExtra("nickname");
        avatar = getIntent().getStringExtra("avatar");
        otherString = getIntent().getStringExtra("otherString");
        gender = getIntent().getStringExtra("gender");
        title=getIntent().getStringExtra("title");

        findView();
        setListener();
    }

    /**
     * Binds the views and restyles them for the current mode; at most one branch of the chain
     * below runs, and an absent or unknown title keeps the layout's defaults.
     */
    private void findView() {
        back = findViewById(R.id.back);
        clear_edit = findViewById(R.id.clear_edit);
        get_captcha = findViewById(R.id.get_captcha);
        complete = findViewById(R.id.complete);
        phone_num = findViewById(R.id.phone_num);
        captcha = findViewById(R.id.captcha);
        root = findViewById(R.id.root);
        agreement_and_privacy = findViewById(R.id.agreement_and_privacy);
        privacyCheckBox = findViewById(R.id.privacyCheckBox);
        agreement = findViewById(R.id.agreement);
        privacy = findViewById(R.id.privacy);
        upload_privacy = findViewById(R.id.upload_privacy);
        if ("forget".equals(getIntent().getStringExtra("title"))) {
            findViewById(R.id.top_bg).setBackgroundResource(R.mipmap.forget_password_top);
        } else if ("register".equals(getIntent().getStringExtra("title"))) {
            agreement_and_privacy.setVisibility(View.VISIBLE);
            // The three links each open WebActivity on a different Constants URL passed as the
            // "url" extra.
            agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", Constants.Agreement);
                    context.startActivity(intent);
                }
            });
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", Constants.Privacy);
                    context.startActivity(intent);
                }
            });
            upload_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", Constants.UploadPrivacy);
                    context.startActivity(intent);
                }
            });
            findViewById(R.id.top_bg).setBackgroundResource(R.mipmap.login_top);
            complete.setText("验证");
            // Restores consent remembered by register(), which stores true after a submit in any
            // mode except setting_forget, so a returning user starts with the box ticked.
            boolean privacyCheckBoxState=sp.getBoolean("privacyCheckBoxState",false);
            privacyCheckBox.setChecked(privacyCheckBoxState);
        } else if ("reset".equals(getIntent().getStringExtra("title"))) {
            findViewById(R.id.top_bg).setBackgroundResource(R.mipmap.set_password_top);
            complete.setText("验证");
        } else if ("update".equals(getIntent().getStringExtra("title"))) {
            findViewById(R.id.top_bg).setBackgroundResource(R.mipmap.forget_password_top);
            back.setVisibility(View.VISIBLE);
            complete.setText("验证");
        } else if ("bindOther".equals(getIntent().getStringExtra("title"))) {
            findViewById(R.id.top_bg).setBackgroundResource(R.mipmap.bind_phone_top);
            complete.setText("绑定");
        } else if ("setting_forget".equals(getIntent().getStringExtra("title"))) {
            findViewById(R.id.top_bg).setBackgroundResource(R.mipmap.forget_password_top);
            // With a known number the editable field becomes a read-only label; without one the
            // normal input stays.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
                // Show the known number masked and read-only instead of an input field
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = AutoUtils.getPercentHeightSize(590 + 50);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                phone_num.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(50));
                phone_num.setLayoutParams(params);
                InputFilter[] filters = {new InputFilter.LengthFilter(30)};
                phone_num.setFilters(filters);
                String mobile = getIntent().getStringExtra("mobile");
                LogUtils.e("phone:" + mobile);
                // Keeps the first three characters and everything from index 7 on, e.g.
                // "12345678901" becomes "123****8901"; the number needs at least 7 characters.
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
                phone_num.setText("验证手机:" + mobile);
                phone_num.setBackgroundColor(getResources().getColor(R.color.transparent));
                phone_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(43));
                phone_num.setTextColor(getResources().getColor(R.color.text_14a9ff));
                // Disabled, because the field now holds label text; getPhoneNum and register()
                // read the "mobile" extra instead.
                phone_num.setEnabled(false);
                clear_edit.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.topMargin = AutoUtils.getPercentHeightSize(28 + 90);
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Places the submit button under R.id.ll, now that the phone field has been moved
                // and resized.
                params1.addRule(RelativeLayout.BELOW, R.id.ll);
                complete.setLayoutParams(params1);
                complete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(43));
            }
        }
        // In setting_forget the number is already known, so the captcha button starts fully
        // opaque; elsewhere it stays dimmed until the TextWatcher sees 11 characters.
        if ("setting_forget".equals(getIntent().getStringExtra("title"))) {
            get_captcha.setAlpha(1);
        } else {
            get_captcha.setAlpha(0.5f);
        }
    }

    /**
     * Wires the click handlers and the text watcher; it must run after findView, because every
     * listener uses the bound views.
     */
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        clear_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phone_num.setText("");
            }
        });
        get_captcha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Register and bindOther request a registration code, and every other mode
                // requests a reset captcha; register also refuses while the privacy box is
                // unticked.
                if ("register".equals(getIntent().getStringExtra("title"))) {
                    if (!privacyCheckBox.isChecked()) {
                        ToastUtils.show(context, getString(R.string.privacy_check_hint_toast));
                        return;
                    }
                    mPresenter.getRegisterCode(context);
                } else if ("bindOther".equals(getIntent().getStringExtra("title"))) {
                    mPresenter.getRegisterCode(context);
                } else {
                    mPresenter.getResetCaptcha(context);
                }

            }
        });
        // Shared by both fields, so typing in either one re-evaluates the clear icon, the submit
        // image and the captcha button's opacity.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phone_num.getText().toString())) {
                    // The clear icon never appears in setting_forget, where the field is a
                    // disabled label.
                    if (!"setting_forget".equals(getIntent().getStringExtra("title"))) {
                        clear_edit.setVisibility(View.VISIBLE);
                    }

                } else {
                    clear_edit.setVisibility(View.GONE);
                }
                // Only length is checked: an 11-digit number with a 6-digit captcha shows
                // login_next, and a 5-digit captcha keeps login_next1.
                if (phone_num.getText().toString().length() >= 11 && captcha.getText().toString().length() >= 6) {
                    complete.setBackgroundResource(R.mipmap.login_next);
                } else {
                    complete.setBackgroundResource(R.mipmap.login_next1);
                }
                // During the countdown the label reads like "48s" and differs from send_captcha,
                // so the button stays opaque; only the idle label is dimmed for short numbers.
                if (get_captcha.getText().equals(getResources().getString(R.string.send_captcha))) {
                    get_captcha.setAlpha((phone_num.getText().toString().length() >= 11) ? 1 : 0.5f);
                }else{
                    get_captcha.setAlpha(1);
                }
            }
        };
        phone_num.addTextChangedListener(textWatcher);
        captcha.addTextChangedListener(textWatcher);

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setting_forget skips both captcha checks; in every other mode an empty captcha,
                // or one under 6 characters, stops the submit with a toast.
                if (!"setting_forget".equals(getIntent().getStringExtra("title"))) {
                    if (TextUtils.isEmpty(captcha.getText().toString())) {
                        ToastUtils.show(context, getString(R.string.please_input_captcha));
                        return;
                    }
                    if (captcha.getText().length() < 6) {
                        ToastUtils.show(context, getString(R.string.send_captcha_error));
                        return;
                    }
                }
                // The consent check is repeated on submit, since the box can be unticked after the
                // captcha was sent.
                if ("register".equals(getIntent().getStringExtra("title"))&&!privacyCheckBox.isChecked()) {
                    ToastUtils.show(context, getString(R.string.privacy_check_hint_toast));
                    return;
                }
                RegisterActivity.this.register();
            }
        });
    }

    // Counts down the 60 second wait before another captcha can be requested
    private Runnable timeRunnable = new Runnable() {
        // Each run shows the remaining seconds and re-posts itself one second later until 60
        // seconds have passed, then re-enables the button.
        @Override
        public void run() {
            if (System.currentTimeMillis() - get_captcha_time < 60 * 1000) {
                // Drops any queued copy first, so a second setCaptchaTime post cannot leave two
                // countdown loops running.
                handler.removeCallbacks(this);
                canGetCaptcha(false);
                // Integer division of elapsed millis: 12,400 ms elapsed gives 12, so the label
                // shows "48s".
                get_captcha.setText(60 - (System.currentTimeMillis() - get_captcha_time) / 1000 + "s");
                handler.postDelayed(this, 1000);
            } else {
                canGetCaptcha(true);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    public void setFocusAfterGetCaptcha() {

    }

    @Override
    public void setCaptchaTime() {
        // Restarts the countdown from now; a countdown already running picks up the new start time
        // at its next tick.
        get_captcha_time = System.currentTimeMillis();
        handler.post(timeRunnable);
    }

    @Override
    public void canGetCaptcha(boolean b) {
        // Restoring the send_captcha label lets the TextWatcher's label comparison dim the button
        // again for short numbers.
        if (b) {
            get_captcha.setBackgroundResource(R.mipmap.send_captcha);
            get_captcha.setClickable(true);
            get_captcha.setText(getResources().getString(R.string.send_captcha));
        } else {
            get_captcha.setBackgroundResource(R.mipmap.sended_captcha);
            get_captcha.setClickable(false);
        }
    }

    @Override
    public void clearPhoneNum() {
        phone_num.setText("");
    }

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
        // In setting_forget the field holds masked label text, so the real number comes from the
        // extra.
        if ("setting_forget".equals(getIntent().getStringExtra("title"))) {
            return getIntent().getStringExtra("mobile");
        }
        return phone_num.getText().toString();
    }

    @Override
    public ConfigFileUtils getSp() {
        return sp;
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(context);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    /**
     * Without otherString it goes straight home. With otherString it PUTs the JSON plus the typed
     * mobile to /v2/users/auth. Once that succeeds, for a first login it uploads the avatar
     * through the presenter, then sets the nickname and file id before opening the homepage.
     */
    @Override
    public void gotoHomepage() {
        final Intent intent = new Intent(context, NewHomepageActivity.class);
        if (otherString != null) {
            try {
                JSONObject jsonObject = new JSONObject(otherString);
                jsonObject.put("mobile", phone_num.getText().toString());
                LogUtils.e("绑定账号参数:" + jsonObject.toString());
                MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", jsonObject.toString(), new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String t) {
                        LogUtils.e("绑定第三方返回:" + t);
                        ToastUtils.show(context, getString(R.string.bind_success));
                        // loginBean is null unless register() has completed, and then the profile
                        // set-up is skipped.
                        if (loginBean != null && loginBean.getResult().isFirstLogin()) {
                            mPresenter.downLoadAvatar(context, avatar, new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String t) {
                                    LogUtils.e("上传头像返回:" + t);
                                    try {
                                        // The upload reply is expected to carry result.fileId; if
                                        // it is missing, parsing throws into the catch below.
                                        JSONObject fileId = new JSONObject(t).getJSONObject("result");
                                        // Byte length is counted in the default charset (UTF-8 on
                                        // Android): a 2-letter Latin name is 2 bytes and is
                                        // cleared, while 2 Chinese characters are 6 bytes and are
                                        // kept.
                                        if (nickname.getBytes().length >= 24 || nickname.getBytes().length <= 3) {
                                            nickname = "";
                                        }
                                        setUserInfo(nickname, fileId.getString("fileId"), new OnRequestListener() {
                                            @Override
                                            public void onFail(ErrorResult errorResult) {
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onSuccess(Object o) {
                                                startActivity(intent);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Same byte limits as above; a nickname outside them is
                                        // left off the homepage intent.
                                        if (nickname.getBytes().length < 24 && nickname.getBytes().length > 3) {
                                            intent.putExtra("nickname", nickname);
                                        }
                                        intent.putExtra("gender", gender);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    // On upload failure the nickname goes to the homepage
                                    // unfiltered.
                                    intent.putExtra("nickname", nickname);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult errorResult) {
                        // A failed binding request only reports the error; the screen stays open.
                        MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends only the nickname and the uploaded file id; every other profile argument is an empty
     * string. The listener decides what happens next.
     */
    final void setUserInfo(String nickName, String fileId, OnRequestListener listener) {
        new UserApiImpl().updateUserProfile(context, nickName, "", fileId, "", "", "", listener);
    }

    /**
     * Posts the mobile, plus the captcha when it is not empty, to /v3/users, then routes on the
     * parsed LoginBean.
     */
    private void register() {
        try {
            JSONObject jsonObject = new JSONObject();
            if ("setting_forget".equals(getIntent().getStringExtra("title"))) {
                jsonObject.put("mobile", getIntent().getStringExtra("mobile"));
            } else {
                jsonObject.put("mobile", phone_num.getText().toString());
                // Saving consent here lets findView tick the privacy box on the next visit in
                // register mode.
                sp.edit().putBoolean("privacyCheckBoxState",true).commit();
            }
            LogUtils.e("mobile:" + jsonObject.getString("mobile"));
            if (!TextUtils.isEmpty(captcha.getText().toString())) {
                jsonObject.put("captcha", captcha.getText().toString());
            }
            MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v3/users", jsonObject.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String t) {
                    LoadingDialog.dismissLoading();
                    LogUtils.e("登录返回");
                    loginBean = GsonUtils.fromJson(t, LoginBean.class);
                    if (!TextUtils.isEmpty(loginBean.getResult().getToast())) {
                        ToastUtils.show(context, loginBean.getResult().getToast());
                    }
                    // A user with no password always goes to SetPasswordActivity, and so do the
                    // forget flows; everyone else is saved and sent home.
                    if (!loginBean.getResult().getUserInfo().isPassword()) {
                        gotoSetPassword(loginBean.getResult().isFirstLogin(), loginBean);
                    } else if ("forget".equals(getIntent().getStringExtra("title")) || "setting_forget".equals(getIntent().getStringExtra("title"))) {
                        gotoSetPassword(loginBean.getResult().isFirstLogin(), loginBean);
                    } else {
                        saveUser(context, loginBean);
                        gotoHomepage();
                    }
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                    LoadingDialog.dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the session in the "config" file under Constants.getConfigPath; commit writes it
     * before the homepage opens.
     */
    private void saveUser(Context context, LoginBean bean) {
        ConfigFileUtils.Editor editor = ConfigFileUtils.getInstance(context,
                Constants.getConfigPath(context) + "/config").edit();
        editor.putBoolean("isLogined", true);
        editor.putString("userId", bean.getResult().getUserId());
        editor.putLong("loginTime", System.currentTimeMillis());
        editor.putBoolean("isTeacher", bean.getResult().isTeacher());
        editor.putString("token", bean.getResult().getToken());
        editor.putString("nickname", bean.getResult().getUserInfo().getNickname());
        editor.putString("trueName", bean.getResult().getUserInfo().getTrueName());
        editor.putString("avatar", bean.getResult().getUserInfo().getAvatar());
        // An empty mobile in the reply is skipped, so any number already stored is kept.
        if (!TextUtils.isEmpty(bean.getResult().getMobile())) {
            editor.putString("mobile", bean.getResult().getMobile());
        }
        editor.commit();
    }

    /**
     * Builds the SetPasswordActivity intent carrying the LoginBean and the same title mode, so the
     * next screen runs the same flow.
     */
    @Override
    public void gotoSetPassword(boolean isFirstLogin, LoginBean loginBean) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("loginBean", loginBean);
        intent.putExtra("title", getIntent().getStringExtra("title"));
        if (otherString != null) {
            configFileUtils.edit().putString("userId", loginBean.getResult().getUserId());
            LogUtils.e("userId:" + loginBean.getResult().getUserId());
            try {
                final JSONObject jsonObject = new JSONObject(otherString);
                jsonObject.put("mobile", phone_num.getText().toString());
                // The number and binding JSON go to /v2/users/auth, and RegisterActivityClosure12
                // takes the activity, bean and intent as the response listener. Without
                // otherString the intent starts at once.
                MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v2/users/auth", jsonObject.toString(), new RegisterActivityClosure12(this, loginBean, intent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivity(intent);
        }

    }

    @Override
    public void gotoUserInfoSetting() {

    }

    @Override
    public void otherLoginError() {

    }

}
