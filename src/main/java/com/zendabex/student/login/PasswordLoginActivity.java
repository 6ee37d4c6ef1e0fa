/*
 * Drives a phone-and-captcha login screen whose network work goes through a BindOtherPresenter
 * built with this activity as its view, which can then call back through the BindOtherView methods
 * here to show loading, start the resend countdown, focus fields or navigate on. Two text watchers
 * keep the phone field at 11 characters and swap the captcha and login button images as the fields
 * fill. A Handler-posted runnable and the shared lastCaptchaTime stamp drive the 60-second resend
 * lock. Other links open the help page or the register, forgot-password and reset flows.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.login.presenter.BindOtherPresenter;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.login.view.BindOtherView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.regex.Pattern;

public class PasswordLoginActivity extends BaseActivity implements BindOtherView {
    EditText phoneEdit;
    ImageView clearPhoneButton;
    EditText captchaEdit;
    TextView captchaButton;
    TextView registerView;
    TextView noPasswordView;
    TextView forgetPasswordView;
    TextView loginNextButton;

    /**
     * Compiled once in onCreate and reused on every login tap.
     */
    Pattern phonePattern;

    BindOtherPresenter presenter;

    /**
     * Created in onCreate with the no-argument constructor, so it runs countdownRunnable on the
     * thread that created the activity and the button updates stay on the UI thread.
     */
    Handler handler;
    /**
     * Start of the current resend lock in milliseconds; 0 means no captcha has been requested, so
     * the countdown sees it as long expired.
     */
    long lastCaptchaTime = 0;

    ViewGroup loginInfoLayout;

    ImageView backButton;

    // Updates the captcha button every second until 60 seconds have passed
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 2,500 ms after the stamp, 2500 / 1000 truncates to 2 and the label reads
            // 58s; the subtraction is evaluated before the "s" is appended because the operators
            // run left to right.
            if (System.currentTimeMillis() - lastCaptchaTime < 60000) {
                // Dropping any pending copy first keeps only one tick queued, even if
                // startCountdown posts the runnable again mid-countdown.
                handler.removeCallbacks(this);
                setCaptchaButtonEnabled(false);
                captchaButton.setText(60 - (System.currentTimeMillis() - lastCaptchaTime) / 1000 + "s");
                handler.postDelayed(this, 1000);
            } else {
                // Enabling also restores the send-captcha label, replacing the last seconds text.
                setCaptchaButtonEnabled(true);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        // Accepts exactly 11 digits with 1 first and 3 to 9 second: 13812345678 passes,
        // 12345678901 fails on its second digit.
        phonePattern = Pattern.compile("^1[3-9]\\d{9}$");
        handler = new Handler();
        presenter = new BindOtherPresenter(PasswordLoginActivity.this);

        // bindViews must run first because setListeners dereferences every bound view.
        bindViews();
        setListeners();
    }

    private void setListeners() {
        // The help entry is hidden when MyApplication.isXunfei reports true, though its click
        // listener is still attached below.
        if (MyApplication.isXunfei(context)) {
            loginInfoLayout.setVisibility(View.GONE);
        }

        loginInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "帮助");
                intent.putExtra("url", Constants.FAQUrl);
                startActivity(intent);
            }
        });

        loginNextButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Checks run in order, so a bad number is reported
                                                   // before an empty captcha; only when both pass is
                                                   // the login handed to the presenter, with null as
                                                   // the fourth argument.
                                                   if (!phonePattern.matcher(phoneEdit.getText().toString()).matches()) {
                                                       ToastUtils.show(context, "手机号格式错误!");
                                                   } else if (TextUtils.isEmpty(captchaEdit.getText().toString())) {
                                                       ToastUtils.show(context, "请输入验证码");
                                                   } else {
                                                       presenter.login(context, phoneEdit.getText().toString(), captchaEdit.getText().toString(), null);
                                                   }
                                               }
                                           }

        );
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        registerView.setOnClickListener(new View.OnClickListener()

                                        {
                                            @Override
                                            public void onClick(View v) {
                                                // The register, forgot-password and passwordless
                                                // entries all open ForgetPasswordActivity and differ
                                                // only in the title extra.
                                                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                                                intent.putExtra("title", "register");
                                                startActivity(intent);
                                            }
                                        }

        );
        forgetPasswordView.setOnClickListener(new View.OnClickListener()

                                              {
                                                  @Override
                                                  public void onClick(View v) {
                                                      Intent intent = new Intent(context, ForgetPasswordActivity.class);
                                                      intent.putExtra("title", "forget");
                                                      startActivity(intent);
                                                  }
                                              }

        );
        noPasswordView.setOnClickListener(new View.OnClickListener()

                                          {
                                              @Override
                                              public void onClick(View v) {
                                                  Intent intent = new Intent(context, ForgetPasswordActivity.class);
                                                  intent.putExtra("title", "reset");
                                                  startActivity(intent);
                                              }
                                          }

        );
        captchaButton.setOnClickListener(new View.OnClickListener()

                                         {
                                             @Override
                                             public void onClick(View v) {
                                                 // No local check is made; setCaptchaButtonEnabled
                                                 // makes this button unclickable while the phone is
                                                 // short or a countdown runs.
                                                 presenter.sendCaptcha(context);
                                             }
                                         }

        );
        backButton.setOnClickListener(new View.OnClickListener()

                                      {
                                          @Override
                                          public void onClick(View v) {
                                              PasswordLoginActivity.this.finish();
                                          }
                                      }

        );

        // Keeps the phone number at no more than 11 characters
        phoneEdit.addTextChangedListener(new TextWatcher() {
            // The text before the current edit, kept so an over-long change can be rolled back.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText here re-enters this watcher with at most 11 characters, so the
                // nested pass changes nothing. If the field was empty before, as when 13 digits
                // are pasted into it, the first 11 are kept; otherwise the whole edit is undone.
                if (s.length() > 11) {
                    if (!TextUtils.isEmpty(previousText)) {
                        phoneEdit.setText(previousText);
                    } else {
                        phoneEdit.setText(s.subSequence(0, 11));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 11) {
                    // Rewriting the text moves the cursor to the start, so it is put back at the
                    // end.
                    phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    setCaptchaButtonEnabled(true);
                    // This watcher lights the login button only when the captcha has 6 or more
                    // characters, while the captcha watcher below does so for any non-empty
                    // captcha.
                    if (captchaEdit.getText().toString().length() >= 6) {
                        loginNextButton.setBackgroundResource(R.mipmap.login_next);
                    } else {
                        loginNextButton.setBackgroundResource(R.mipmap.login_next1);
                    }
                } else {
                    setCaptchaButtonEnabled(false);
                    loginNextButton.setBackgroundResource(R.mipmap.login_next1);
                }
            }
        });

        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read fresh, so the button image tracks whichever field changed
                // last.
                if (phoneEdit.getText().toString().length() >= 11 && !TextUtils.isEmpty(captchaEdit.getText().toString())) {
                    loginNextButton.setBackgroundResource(R.mipmap.login_next);
                } else {
                    loginNextButton.setBackgroundResource(R.mipmap.login_next1);
                }
            }
        });
    }

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.phone_num);
        clearPhoneButton = (ImageView) findViewById(R.id.clear_edit);
        loginInfoLayout = (ViewGroup) findViewById(R.id.login_info);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        registerView = (TextView) findViewById(R.id.register);
        captchaButton = (TextView) findViewById(R.id.get_captcha);
        noPasswordView = (TextView) findViewById(R.id.no_password);
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        loginNextButton = (TextView) findViewById(R.id.login_next);
        backButton = (ImageView) findViewById(R.id.back);
    }

    /**
     * This and the methods below are the BindOtherView callbacks the presenter can use to drive
     * the screen.
     */
    @Override
    public void showLoading() {
        LoadingDialog.showLoading(context);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString();
    }

    @Override
    public void clearPhone() {
        phoneEdit.setText("");
    }

    @Override
    public void startCountdown() {
        // Stamping the time before posting makes the first tick show 60s and disable the button at
        // once.
        lastCaptchaTime = System.currentTimeMillis();
        handler.post(countdownRunnable);
    }

    @Override
    public void setCaptchaButtonEnabled(boolean enabled) {
        // Disabling keeps the current text, which the countdown overwrites each second.
        if (enabled) {
            captchaButton.setBackgroundResource(R.mipmap.send_captcha);
            captchaButton.setClickable(true);
            captchaButton.setText(getResources().getString(R.string.send_captcha));
        } else {
            captchaButton.setBackgroundResource(R.mipmap.sended_captcha);
            captchaButton.setClickable(false);
        }
    }

    @Override
    public ConfigFileUtils getConfigFileUtils() {
        return sp;
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public void goToHomepage() {
        // Finishing removes the login screen so back does not return to it.
        startActivity(new Intent(context, NewHomepageActivity.class));
        finish();
    }

    @Override
    public void onLoginResult(boolean isSuccess, LoginBean loginBean) {

    }

    @Override
    public void goToUserInfo() {
        // Like goToHomepage, but opens the profile screen flagged as a first login.
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("isFirstLogin",true);
        startActivity(intent);
        finish();
    }

    @Override
    public String getCaptcha() {
        return captchaEdit.getText().toString();
    }

    @Override
    public void focusCaptcha() {
        captchaEdit.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to UMShareAPI after the base class has seen it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CollectorUtils is notified in matching pairs, here on resume and below on pause.
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

}
