/*
 * Lets the user pick a password; it is reached from a captcha login or from
 * ForgetPasswordActivity. Input is checked locally, then sent with a PUT to the password endpoint,
 * and the reply decides the toast. Unless the page came from the homepage, the user is then stored
 * in the config file and the task is replaced by either the profile page or the homepage. The
 * extras loginBean, isHomepage and isFirstLogin, read once in onCreate, steer that last step.
 */
package com.zendabex.student.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.UserInfoActivity;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 设置密码：首次登录、忘记密码验证后、首页提示未设置密码时
 */
public class SetPasswordActivity extends BaseActivity {

    ImageView back;
    EditText password;
    EditText password_again;
    TextView complete;

    /**
     * Bean passed in by the caller; it may be null, and it is the fallback user when the server's
     * reply has no result.
     */
    LoginBean loginBean;
    /**
     * True when opened from the homepage prompt; success then only closes the page.
     */
    boolean isHomepage;
    boolean isFirstLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        loginBean = (LoginBean) getIntent().getSerializableExtra("loginBean");
        isHomepage = getIntent().getBooleanExtra("isHomepage", false);
        // An explicit isFirstLogin extra wins; without it the flag comes from loginBean, and it is
        // false when loginBean is null.
        isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", loginBean != null && loginBean.getResult().isFirstLogin());
        back = findViewById(R.id.back);
        password = findViewById(R.id.password);
        password_again = findViewById(R.id.password_again);
        complete = findViewById(R.id.complete);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = password.getText().toString();
                // Only length is checked: "12345" is refused and "123456" passes, whatever the
                // characters.
                if (pwd.length() < 6) {
                    ToastUtils.show(context, "密码至少6位");
                    return;
                }
                // This runs after the length check, so a short password reports its length, not a
                // mismatch.
                if (!pwd.equals(password_again.getText().toString())) {
                    ToastUtils.show(context, "两次输入的密码不一致");
                    return;
                }
                setPassword(pwd);
            }
        });
    }

    private void setPassword(String pwd) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", pwd);
            LoadingDialog.showLoading(context);
            // The body holds only the password; no account field is put in it.
            MyHttpUtils.requestPut(context, Constants.BaseUrl + "/v1/users/password", jsonObject.toString(), new OnRequestListener<String>() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e("设置密码返回:" + response);
                    LoadingDialog.dismissLoading();
                    LoginBean bean = GsonUtils.fromJson(response, LoginBean.class);
                    // A toast text in the reply takes precedence over the fixed success message.
                    if (bean != null && bean.getResult() != null && !TextUtils.isEmpty(bean.getResult().getToast())) {
                        ToastUtils.show(context, bean.getResult().getToast());
                    } else {
                        ToastUtils.show(context, "密码设置成功");
                    }
                    if (isHomepage) {
                        finish();
                        return;
                    }
                    // Prefers the reply when it has a result, so the server's fresh token and
                    // profile are saved; otherwise the bean the page was started with is stored.
                    LoginBean user = bean != null && bean.getResult() != null ? bean : loginBean;
                    if (user != null) {
                        saveUser(context, user);
                    }
                    Intent intent;
                    // The profile page is chosen for a first login or for a user with no nickname,
                    // and user.getResult().getUserInfo() must then be non-null. Example:
                    // firstLogin false with an empty nickname goes to UserInfoActivity with
                    // isFirstLogin true.
                    if (isFirstLogin || (user != null && TextUtils.isEmpty(user.getResult().getUserInfo().getNickname()))) {
                        intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("isFirstLogin", true);
                    } else {
                        intent = new Intent(context, NewHomepageActivity.class);
                    }
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from the
                    // next page cannot return to the login screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Sent before the new page starts, so receivers of refreshHomepage can reload.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFail(ErrorResult errorResult) {
                    LoadingDialog.dismissLoading();
                    MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same login keys as the presenters' saveUser, with isLogined always true and
     * without new_login_show_activity; mobile is only overwritten when the bean carries one.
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
        if (!TextUtils.isEmpty(bean.getResult().getMobile())) {
            editor.putString("mobile", bean.getResult().getMobile());
        }
        editor.commit();
    }
}
