/*
 * Shows a full-screen follow-up privacy hint with fixed layout text and two buttons. Callers
 * attach behaviour through chained setters. Each attached button calls its listener with this
 * dialog and 0, then dismisses it. A button whose setter was never called does nothing.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class PrivacyHintAlertDialog extends Dialog {

    private TextView agreeButton, refuseButton;


    public PrivacyHintAlertDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        initView(context);
    }

    /**
     * The context parameter is not read; the layout is inflated from the dialog's own context.
     */
    private void initView(Context context) {
        View view = View.inflate(getContext(), R.layout.dialog_privacy_hint_alert, null);

        refuseButton = view.findViewById(R.id.btn_refuse);
        agreeButton = view.findViewById(R.id.btn_agree);

        AutoUtils.auto(view);
        setContentView(view);
    }

    public PrivacyHintAlertDialog setAgreeListener(DialogInterface.OnClickListener clickListener) {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                if (clickListener != null)
                    clickListener.onClick(PrivacyHintAlertDialog.this, 0);

                dismiss();
            }
        });
        return this;
    }

    /**
     * Same contract as the agree button, applied to refuse.
     */
    public PrivacyHintAlertDialog setRefuseListener(DialogInterface.OnClickListener clickListener) {
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onClick(PrivacyHintAlertDialog.this, 0);

                dismiss();
            }
        });

        return this;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }
}
