/*
 * Runs the SMS code step of login for the phone number passed in the intent. Sending and checking
 * the code go through CaptchaPresenter, which calls back into this activity through the
 * CaptchaView methods for loading, input values and navigation. A 60-second countdown, run by
 * posting a Runnable on the activity's Handler, keeps the resend button disabled while it runs.
 * After login, if third-party parameters came in the intent, the phone number is added to that
 * JSON and sent by PUT to /v1/users/auth before the homepage opens; otherwise the homepage opens
 * at once.
 */
package com.zendabex.student.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.HomepageActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.login.presenter.CaptchaPresenter;
import com.zendabex.student.login.view.CaptchaView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.CustomCodeInputView;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.StringUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaInputActivity extends BaseActivity implements CaptchaView {


    private TextView resendView;
    private TextView sendToView;
    private ImageView backView;
    private TextView timerView;
    private CustomCodeInputView codeInputView;
    /**
     * Read from the "phone_num" extra; shown in the label, returned to the presenter by
     * getPhoneNum and added to the third-party bind request.
     */
    private String phoneNum;
    private CaptchaPresenter presenter;
    /**
     * JSON text from the "otherString" extra; null means a plain login with no bind request in
     * navigateAfterLogin.
     */
    private String thirdPartyParams;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_input);
        phoneNum = getIntent().getStringExtra("phone_num");
        thirdPartyParams = getIntent().getStringExtra("otherString");
        initViews();
        bindListeners();
        presenter = new CaptchaPresenter(this);
        // The countdown starts as soon as the screen opens, so resend is disabled from the first
        // moment.
        handler.post(countdownTask);
    }

    private void bindListeners() {
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the countdown restarts by posting countdownTask again; on failure
                // nothing happens, so the resend button stays clickable.
                presenter.sendCaptcha(context, new OnRequestListener() {
                    @Override
                    public void onSuccess(Object resultMsg) {
                        startCountdown((String) resultMsg);
                    }

                    @Override
                    public void onFail(ErrorResult errorResultMsg) {

                    }

                    private void startCountdown(String message){
                        handler.post(countdownTask);
                    }
                });
            }
        });


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeInputView.setOnInputEndListener(new CustomCodeInputView.OnInputEndListener() {
            @Override
            public void onInputEnd(String captcha) {
                // The entered string is not forwarded here; only the context is passed to the
                // presenter.
                presenter.verifyCaptcha(context);
            }
        });
    }

    private void initViews() {
        resendView = findViewById(R.id.resend);
        sendToView = findViewById(R.id.send_to);
        backView = findViewById(R.id.back);
        timerView = findViewById(R.id.timer);
        codeInputView = (CustomCodeInputView)findViewById(R.id.custom_code_input_view);
        // The label shows the phone number after passing it through
        // StringUtils.addSpaceForPhoneNum.
        sendToView.setText("已发送至 " + StringUtils.addSpaceForPhoneNum(phoneNum));

        //每次进入之后自动操作输入框
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInputView.callOnClick();
            }
        },100);
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public String getCaptchaCode() {
        return codeInputView.getCaptcha();
    }

    @Override
    public String getPhoneNum() {
        return phoneNum;
    }

    @Override
    public void navigateAfterLogin() {
        // Declared final because the anonymous bind listener below starts this same intent.
        final Intent intent = new Intent(context, HomepageActivity.class);

        if(thirdPartyParams != null){
            String bindParams = thirdPartyParams;
            try {
                // Adds the phone number under "mobile", e.g. {"openid":"a"} becomes
                // {"openid":"a","mobile":"123"}; if the text is not valid JSON, the unchanged
                // string is sent.
                bindParams = new JSONObject(thirdPartyParams).put("mobile", phoneNum).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyHttpUtils.requestPut(context, Constants.BaseUrl+"/v1/users/auth", bindParams, new OnRequestListener() {
                @Override
                public void onSuccess(Object resultMsg) {
                    handleBindResult((String) resultMsg);
                }

                @Override
                public void onFail(ErrorResult errorResultMsg) {
                    LogUtils.e("绑定第三方失败:"+errorResultMsg);
                    ToastUtils.show(context,"绑定第三方失败");
                }

                private void handleBindResult(String resultMsg){
                    LogUtils.e("绑定第三方返回:"+resultMsg);
                    // Both branches open the homepage and finish, and only the toast differs; a
                    // network failure (onFail) keeps the user on this screen.
                    if(MyHttpUtils.isSuccess(resultMsg)){
                        ToastUtils.show(context,"绑定第三方信息成功");
                        startActivity(intent);
                        finish();
                    }else {
                        ToastUtils.show(context,"绑定第三方信息失败");
                        startActivity(intent);
                        finish();
                    }

                }
            });

        }else {
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void goToUserInfo() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // Tells UserInfoActivity that this is the first login; this screen finishes so Back does
        // not return to it.
        intent.putExtra("isFirstLogin",true);
        startActivity(intent);
        finish();
    }

    @Override
    public SharedPreferences getPreferences() {
        // Hands the presenter the SharedPreferences held by BaseActivity in sp.
        return sp;
    }

    /**
     * Countdown state shared by countdownTask runs; it goes from 60 to -1 and is then reset to 60.
     */
    int countdownSeconds = 60;
    /**
     * Created with no-arg Handler during construction, so it binds to the constructing thread's
     * looper; it is used only to post and remove Runnables.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Each run shows the current value, disables resend, decrements and reposts itself one second
     * later. From 60 it shows "60s" through "0s" over 61 runs; the next run sees -1, resets to 60,
     * hides the timer and makes resend clickable again.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if(countdownSeconds >= 0){
                timerView.setText(countdownSeconds + "s");
                timerView.setVisibility(View.VISIBLE);
                timerView.setTextColor(getResources().getColor(R.color.text_c3f3ff));
                LogUtils.e("");

                resendView.setTextColor(getResources().getColor(R.color.text_c3f3ff));
                resendView.setClickable(false);
                countdownSeconds--;
                handler.postDelayed(this,1000);
            }else{
                countdownSeconds = 60;
                timerView.setText(countdownSeconds + "s");
                timerView.setVisibility(View.GONE);
                resendView.setTextColor(getResources().getColor(R.color.text_ffffff));
                resendView.setClickable(true);
                // Drops any still-pending copy of this runnable from the handler queue.
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the presenter before the base class tears the activity down.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

}
