/*
 * Handles the server's reply to binding a third-party account. It confirms the bind with a toast,
 * then on a first login asks activity.mPresenter.downLoadAvatar for the third-party avatar;
 * otherwise it opens the prepared intent at once. The activity, login bean and intent are shared
 * with RegisterActivityClosure12x1, which finishes the first-login path.
 */
package com.zendabex.student.login;

import android.content.Intent;

import com.zendabex.student.R;
import com.zendabex.student.login.bean.LoginBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

/**
 * Answer of binding the third-party account before setting the password: on a first login the
 * third-party avatar is taken over first, then the set-password page opens.
 */
class RegisterActivityClosure12 implements OnRequestListener<String> {
    final RegisterActivity activity;
    final LoginBean loginBean;
    final Intent intent;

    RegisterActivityClosure12(RegisterActivity activity, LoginBean loginBean, Intent intent) {
        this.activity = activity;
        this.loginBean = loginBean;
        this.intent = intent;
    }

    @Override
    public void onSuccess(String t) {
        LogUtils.e("绑定第三方返回:" + t);
        ToastUtils.show(activity, activity.getString(R.string.bind_success));
        // A null bean counts as not a first login, so the avatar step is skipped.
        if (loginBean != null && loginBean.getResult().isFirstLogin()) {
            activity.mPresenter.downLoadAvatar(activity, activity.avatar, new RegisterActivityClosure12x1(this));
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onFail(ErrorResult errorResult) {
        MyHttpUtils.onError(activity, errorResult, activity.getString(R.string.network_fail));
    }
}
