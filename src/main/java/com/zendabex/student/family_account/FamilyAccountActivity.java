/*
 * Family account screen with three actions: back closes it, add asks the server whether another
 * account may be linked before opening the add screen, and switch opens AccountSwitchActivity
 * directly. Only the add path makes a request, a GET to /v1/users/link/add, and its result decides
 * whether the user moves on or sees the server's message.
 */
package com.zendabex.student.family_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.account_switch.AccountSwitchActivity;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.family_account.bean.FamilyAccountAddBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

/**
 * 家庭账号：说明，添加家庭账号、切换账号入口
 */
public class FamilyAccountActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView add;
    TextView switch_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_account);
        back = findViewById(R.id.back);
        add = findViewById(R.id.add);
        switch_account = findViewById(R.id.switch_account);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        switch_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; these three ids are the only ones given this listener in
        // onCreate.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                checkCanAdd();
                break;
            case R.id.switch_account:
                startActivity(new Intent(context, AccountSwitchActivity.class));
                break;
        }
    }

    /**
     * Expects the body to hold a result object; its canJump flag picks between opening
     * FamilyAccountAddActivity and showing result's toast text, so the add screen opens only after
     * the server allows it.
     */
    private void checkCanAdd() {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/users/link/add", "", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e("查询是否能添加返回:" + s);
                FamilyAccountAddBean bean = GsonUtils.fromJson(s, FamilyAccountAddBean.class);
                if (bean.getResult().isCanJump()) {
                    startActivity(new Intent(context, FamilyAccountAddActivity.class));
                } else {
                    ToastUtils.show(context, bean.getResult().getToast());
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                // Failures go to MyHttpUtils.onError with the network_fail string, and no screen
                // opens.
                MyHttpUtils.onError(context, errorResult, getString(R.string.network_fail));
            }
        });
    }
}
