/*
 * Shows a full-screen prompt about family accounts with an action button and a close button. In
 * add mode the action asks the server whether another linked account may be added, then either
 * opens FamilyAccountAddActivity or shows the server's toast text; otherwise it opens
 * FamilyAccountActivity directly. addMode is fixed at construction.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.family_account.FamilyAccountActivity;
import com.zendabex.student.family_account.FamilyAccountAddActivity;
import com.zendabex.student.family_account.bean.FamilyAccountAddBean;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class FamilyAccountDialog extends Dialog {

    ImageView closeButton,addButton;
    Context context;
    /**
     * Chooses between the server check before adding and plain navigation to the family account
     * screen.
     */
    boolean addMode;

    public FamilyAccountDialog(@NonNull Context context,boolean addMode) {
        super(context, R.style.mydialog);

        this.context = context;
        this.addMode = addMode;

        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.dialog_family_account, null);

        addButton = view.findViewById(R.id.button);
        closeButton = view.findViewById(R.id.close);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addMode) {
                    // The response alone decides whether the add screen opens.
                    MyHttpUtils.requestGet(context,Constants.BaseUrl+"/v1/users/link/add", "", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.e("查询是否能添加返回:"+s);
                            FamilyAccountAddBean bean = GsonUtils.fromJson(s, FamilyAccountAddBean.class);
                            // The result's canJump flag picks the branch; when it is false, the
                            // message shown comes from the server's toast field.
                            if (bean.getResult().isCanJump()) {
                                Intent intent = new Intent(context, FamilyAccountAddActivity.class);
                                context.startActivity(intent);
                                dismiss();
                            } else {
                                dismiss();
                                ToastUtils.show(context,bean.getResult().getToast());
                            }
                        }

                        @Override
                        public void onFail(ErrorResult errorResult) {
                            // On failure only an error is reported; nothing is opened.
                            MyHttpUtils.onError(context, errorResult,context.getResources().getString(R.string.network_fail));
                        }
                    });
                } else {
                    Intent intent = new Intent(context, FamilyAccountActivity.class);
                    context.startActivity(intent);
                    dismiss();
                }

                // This runs right after either branch starts. In add mode the dialog closes before
                // the response arrives, so the dismiss calls in the callbacks come later; in the
                // other mode dismiss is called twice.
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AutoUtils.auto(view);
        setContentView(view);
    }

    @Override
    public void show() {
        // Width and height are set to fill the screen before super.show, and the dialog's
        // animation style is applied.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }
}
