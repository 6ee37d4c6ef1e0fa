/*
 * Shows a pending request to join a group and lets the user withdraw it. All displayed text comes
 * from intent extras (orgName, groupName, class_code, apply_time), so the caller must supply them;
 * a missing extra is concatenated as the literal "null". Withdrawing goes through a confirmation
 * dialog and then quitGroup on the GroupApi built in onCreate, with the action "cancel" and the
 * groupId extra. On success the screen is replaced by JoinClassActivity; on failure the error is
 * reported and the screen stays.
 */
package com.zendabex.student.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.homepage.api.GroupApi;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

public class MyApplyActivity extends BaseActivity {

    ImageView backView;
    TextView applyInfoView, applyTimeView, cancelView;

    /**
     * Created in onCreate before findView, so the cancel handler always finds an instance when it
     * fires.
     */
    GroupApi repository;

    private void findView() {
        backView = findViewById(R.id.back);
        applyInfoView = findViewById(R.id.apply_info);
        applyTimeView = findViewById(R.id.apply_time);
        cancelView = findViewById(R.id.cancel);

        // Joins three extras into one sentence, e.g. orgName "A", groupName "B", class_code "123"
        // gives 已申请加入AB，班级码为123。
        applyInfoView.setText("已申请加入" + getIntent().getStringExtra("orgName") + getIntent().getStringExtra("groupName") + "，班级码为" + getIntent().getStringExtra("class_code") + "。");
        applyTimeView.setText("申请时间: " + getIntent().getStringExtra("apply_time"));

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitleText("确认撤销此申请？");
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // The groupId extra picks which application is withdrawn; the confirmation
                        // dialog stays open until the request answers, and each outcome dismisses
                        // it.
                        repository.quitGroup(context, "cancel", getIntent().getStringExtra("groupId"), new OnRequestListener<String>() {
                            @Override
                            public void onSuccess(String data) {
                                LogUtils.e("撤销申请返回:" + data);
                                ToastUtils.show("撤销成功");
                                // Opens the join screen and closes this one, so after withdrawing
                                // the user lands on joining again instead of on the withdrawn
                                // request.
                                Intent intent = new Intent(context, JoinClassActivity.class);
                                startActivity(intent);
                                finish();
                                di.dismiss();
                            }

                            @Override
                            public void onFail(ErrorResult error) {
                                // The shared error helper reports the failure, falling back to the
                                // network_fail text; the request stays in place.
                                MyHttpUtils.onError(context, error, context.getString(R.string.network_fail));
                                di.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);
        repository = new GroupApiImpl();
        findView();
    }
}
