/*
 * Screen that links a phone number, checked with an SMS captcha, to a third-party login whose data
 * arrives as intent extras. Two text watchers enforce the input lengths and restyle the buttons,
 * and a Handler-driven runnable runs a 60-second resend countdown. The activity hands itself to
 * BindOtherPresenter as its BindOtherView, so captcha sending and phone binding go through the
 * presenter, which calls back into the view methods here. Each go* method does the same thing when
 * authData is present: it PUTs authData plus the mobile number to /v1/users/auth, may upload the
 * avatar, then opens the next screen and finishes this one.
 */
package com.zendabex.student.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.login.presenter.BindOtherPresenter;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.view.BindOtherView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ViewSetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 绑定手机号
 */
public class BindOtherActivity extends BaseActivity implements View.OnClickListener, BindOtherView {
    //手机号输入框
    EditText phoneNumInput;
    //验证码输入框
    EditText captchaInput;
    //获取验证码按钮
    TextView captchaButton;
    //下一步按钮
    TextView completeButton;
    //返回按钮
    ImageView backButton;
    //清空输入的手机号按钮
    ImageView clearButton;
    /**
     * Copied from intent extras in onCreate; authData (extra "otherString") being null makes every
     * go* method skip the bind request and navigate at once.
     */
    String nickname, avatar, gender, authData;
    BindOtherPresenter presenter;
    /**
     * Wall-clock start of the captcha countdown; countdownRunnable measures the 60-second window
     * from this value.
     */
    long captchaSentTime;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, and the countdown ticks run there and may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_other);
        nickname = getIntent().getStringExtra("nickname");
        avatar = getIntent().getStringExtra("avatar");
        authData = getIntent().getStringExtra("otherString");
        gender = getIntent().getStringExtra("gender");
        // findViews must run before bindListeners, because the listeners dereference the view
        // fields it assigns.
        findViews();
        bindListeners();
        //实例化p层
        presenter = new BindOtherPresenter(this);
    }

    private void bindListeners() {
        //设置点击监听
        ViewSetUtils.setOnClick(this, backButton, completeButton, captchaButton, clearButton);
        //修改手机号输入框监听CharSequence变化
        phoneNumInput.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before each edit, so onTextChanged can roll back an edit
            // that makes the number too long.
            String tempStr;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tempStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: with 11 digits present, pasting 2 more gives 13, so the stored 11-digit
                // text is restored; if the field was empty and 13 characters are pasted, only the
                // first 11 are kept. The nested setText re-enters this watcher with at most 11
                // characters, so it does not loop.
                if (charSequence.length() > 11) {          //如果长度大于11
                    if (!TextUtils.isEmpty(tempStr)) {     //如果之前输入有东西
                        phoneNumInput.setText(tempStr);     //恢复之前记录的东西
                    } else {                                //如果之前是空的
                        phoneNumInput.setText(charSequence.subSequence(0, 11));  //输入框只保留11个字符
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() >= 11) {                                   //如果输入手机号超过11位或等于11位
                    // Moves the cursor to the end, which matters after a rollback through setText
                    // above.
                    phoneNumInput.setSelection(phoneNumInput.getText().toString().length());  //设置光标后置
                    // Enabling also resets the captcha button's label to the send string, on every
                    // edit that leaves 11 or more characters.
                    setCaptchaEnabled(true);                                        //激活获取验证码按钮
                    // The next button's look needs both rules at once: phone at least 11
                    // characters and captcha at least 6. The captcha watcher below checks the same
                    // pair, so the style is right whichever field changed last.
                    if (captchaInput.getText().toString().length() >= 6) {
                        completeButton.setBackgroundResource(R.mipmap.login_next);     //设置按钮为可用样式
                    } else {
                        completeButton.setBackgroundResource(R.mipmap.login_next1);//设置按钮为不可用样式
                    }
                } else {                                           //如果未到11位
                    setCaptchaEnabled(false);                       //禁用获取验证码按钮
                    completeButton.setBackgroundResource(R.mipmap.login_next1);//设置按钮为不可用样式
                }
            }
        });

        //验证码输入框监听CharSequence变化
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the background changes here; the button stays clickable either way, and
                // onClick does its own checks.
                if (editable.length() >= 6&&phoneNumInput.getText().toString().length()>=11) {                                   //如果输入验证码不低于6位且手机号满11位
                    completeButton.setBackgroundResource(R.mipmap.login_next);         //设置按钮为可用样式
                } else {
                    completeButton.setBackgroundResource(R.mipmap.login_next1);     //设置按钮为不可用样式
                }
            }
        });
    }

    //初始化界面元素
    private void findViews() {
        phoneNumInput = (EditText) findViewById(R.id.phone_num);
        captchaInput = (EditText) findViewById(R.id.captcha);
        captchaButton = (TextView) findViewById(R.id.get_captcha);
        completeButton = (TextView) findViewById(R.id.complete);
        backButton = (ImageView) findViewById(R.id.back);
        clearButton = (ImageView) findViewById(R.id.clear_edit);
    }

    //显示加载框
    @Override
    public void showLoading() {
        LoadingDialog.showLoading(context);
    }

    //隐藏加载框
    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    //实现返回输入的手机号
    @Override
    public String getPhone() {
        return phoneNumInput.getText().toString();
    }

    //实现清空输入的手机号
    @Override
    public void clearPhone() {
        phoneNumInput.setText("");
    }

    //实现开始验证码倒计时
    @Override
    public void startCountdown() {
        captchaSentTime = System.currentTimeMillis();
        // Runs the first tick immediately; each tick then schedules the next one.
        handler.post(countdownRunnable);
    }

    //实现设置验证码按钮可用状态
    @Override
    public void setCaptchaEnabled(boolean b) {
        // true makes the button clickable and restores its label. false leaves the text alone so
        // the countdown can write the remaining seconds into it.
        if (b) {
            captchaButton.setBackgroundResource(R.mipmap.send_captcha);
            captchaButton.setClickable(true);
            captchaButton.setText(getResources().getString(R.string.send_captcha));
        } else {
            captchaButton.setBackgroundResource(R.mipmap.sended_captcha);
            captchaButton.setClickable(false);
        }
    }

    //实现返回配置文档
    @Override
    public ConfigFileUtils getConfigFile() {
        return sp;
    }

    //实现返回上下文环境
    @Override
    public Context getActivityContext() {
        return context;
    }

    //实现倒计时方法
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Example: 15,400 ms after sending, (15400 / 1000) truncates to 15, so the label shows
            // "45s". Removing pending callbacks before reposting keeps at most one tick queued,
            // even if startCountdown is called again. Once 60 s have passed, the button is
            // re-enabled and no further tick is posted.
            if (currentTime - captchaSentTime < 60 * 1000) {
                handler.removeCallbacks(this);
                setCaptchaEnabled(false);
                captchaButton.setText(60 - (System.currentTimeMillis() - captchaSentTime) / 1000 + "s");
                handler.postDelayed(this, 1000);
            } else {
                setCaptchaEnabled(true);
                handler.removeCallbacks(this);
            }
        }
    };

    //绑定第三方的参数，带上绑定的手机号
    private String bindBody() {
        try {
            // Parses authData as a JSON object and adds a "mobile" field holding the current
            // input. If authData is not valid JSON, it is sent unchanged without the number.
            // Callers only reach this when authData is non-null.
            return new JSONObject(authData).put("mobile", phoneNumInput.getText().toString()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return authData;
        }
    }

    //实现跳转主页方法
    @Override
    public void goHomepage() {
        // Whether the server accepts or rejects the bind, the user still goes to the homepage.
        // Only a request failure (onFail) keeps this activity open, with just a toast.
        Intent intent = new Intent(context, NewHomepageActivity.class);
        if (authData != null) {
            MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/auth", bindBody(), new OnRequestListener() {

                @Override
                public void onSuccess(Object o) {
                    String rs = (String) o;
                    LogUtils.e("绑定第三方返回:" + rs);
                    if (MyHttpUtils.isSuccess(rs)) {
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
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("绑定第三方失败:" + errorResult);
                    ToastUtils.show(context, "绑定第三方失败");
                }
            });
        } else {
            startActivity(intent);
            finish();
        }
    }

    //实现跳转设置密码
    @Override
    public void goSetPassword(final boolean isFirstLogin, final LoginBean loginBean) {
        // Built before any request, so the bind, upload and fallback paths below all add their
        // extras to this same intent.
        final Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("title", "setPassword");
        intent.putExtra("isFirstLogin", isFirstLogin);
        if (authData != null) {
            MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/auth", bindBody(), new OnRequestListener() {

                @Override
                public void onSuccess(Object o) {
                    String rs = (String) o;
                    LogUtils.e("绑定第三方返回:" + rs);
                    if (MyHttpUtils.isSuccess(rs)) {
                        // After a successful bind the avatar is uploaded through the presenter.
                        // The upload reply's result.fileId becomes the avatarId extra.
                        presenter.uploadAvatar(context, avatar, new OnRequestListener() {

                            @Override
                            public void onSuccess(Object o) {
                                String rs1 = (String) o;
                                ToastUtils.show(context, "绑定第三方信息成功");
                                try {
                                    JSONObject root1 = new JSONObject(rs1).getJSONObject("result");
                                    // Passes the nickname only if its encoded byte length is from
                                    // 4 to 23. With Android's UTF-8 default, two CJK characters (6
                                    // bytes) pass and one (3 bytes) does not.
                                    if (nickname.getBytes().length < 24 && nickname.getBytes().length > 3) {
                                        intent.putExtra("nickname", nickname);
                                    }
                                    intent.putExtra("avatar", avatar);
                                    intent.putExtra("gender", gender);
                                    intent.putExtra("avatarId", root1.getString("fileId"));
                                    startActivity(intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
                                // On upload failure the nickname is passed without the length
                                // check above, and gender and avatar are not passed.
                                intent.putExtra("nickname", nickname);
                                startActivity(intent);
                                finish();
                            }
                        });

                    } else {
                        // A bind rejected by the server still opens the password screen, but with
                        // only the title and isFirstLogin extras.
                        ToastUtils.show(context, "绑定第三方信息失败");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("绑定第三方失败:" + errorResult);
                    ToastUtils.show(context, "绑定第三方失败");
                }
            });
        } else {
            startActivity(intent);
            finish();
        }

    }

    //实现跳转用户信息方法
    @Override
    public void goUserInfo() {
        // Follows the same bind-then-upload flow as goSetPassword, but always targets
        // UserInfoActivity with isFirstLogin fixed to true.
        final Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("isFirstLogin", true);
        if (authData != null) {
            MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/auth", bindBody(), new OnRequestListener() {

                @Override
                public void onSuccess(Object o) {
                    String rs = (String) o;
                    LogUtils.e("绑定第三方返回:" + rs);
                    if (MyHttpUtils.isSuccess(rs)) {

                        // Runs only after the server accepts the bind; an upload failure still
                        // navigates, with just the nickname added.
                        presenter.uploadAvatar(context, avatar, new OnRequestListener() {

                            @Override
                            public void onSuccess(Object o) {
                                String rs1 = (String) o;
                                ToastUtils.show(context, "绑定第三方信息成功");
                                try {
                                    JSONObject root1 = new JSONObject(rs1).getJSONObject("result");
                                    if (nickname.getBytes().length < 24 && nickname.getBytes().length > 3) {
                                        intent.putExtra("nickname", nickname);
                                    }
                                    intent.putExtra("avatar", avatar);
                                    intent.putExtra("gender", gender);
                                    intent.putExtra("avatarId", root1.getString("fileId"));
                                    startActivity(intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
                                intent.putExtra("nickname", nickname);
                                startActivity(intent);
                                finish();
                            }
                        });



                    } else {
                        // A rejected bind navigates without nickname, avatar or gender extras.
                        ToastUtils.show(context, "绑定第三方信息失败");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    LogUtils.e("绑定第三方失败:" + errorResult);
                    ToastUtils.show(context, "绑定第三方失败");
                }
            });
        } else {
            startActivity(intent);
            finish();
        }
    }

    //实现返回输入的验证码
    @Override
    public String getCaptcha() {
        return captchaInput.getText().toString();
    }

    //聚焦输入的验证码
    @Override
    public void focusCaptcha() {
        captchaInput.requestFocus();
    }

    //实现点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            //清空输入的手机号
            case R.id.clear_edit:
                clearPhone();
                break;
            //下一步
            case R.id.complete:
                // Only an empty captcha is rejected here; the 11-character phone and 6-character
                // captcha rules above only change the button's background and do not block this
                // call.
                if (TextUtils.isEmpty(captchaInput.getText().toString())) {
                    ToastUtils.show(context, "请输入验证码");
                } else {
                    // Sends the current inputs to the presenter; the last argument is passed as
                    // null.
                    presenter.bindPhone(context, phoneNumInput.getText().toString(), captchaInput.getText().toString(), null);
                }
                break;
            //获取验证码
            case R.id.get_captcha:
                // The presenter gets only the context here, with no phone number argument.
                presenter.sendCaptcha(context);
                break;
        }
    }
}
