/*
 * Provides a generic full-screen confirm or cancel alert whose title, button texts and button
 * actions are set through chained setters. By default cancel only dismisses. Setting a cancel
 * listener replaces that handler with one that calls the listener and then dismisses. The confirm
 * button does nothing until a listener is set, and even then the dialog stays open unless the
 * listener closes it.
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

public class CustomAlertDialog extends Dialog {
    /**
     * These views are found once in initView. The setters write straight to them, so they can be
     * called before show().
     */
    TextView titleView, cancelView, confirmView;


    public CustomAlertDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_custom_alert, null);
        titleView = (TextView) view.findViewById(R.id.title);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        confirmView = (TextView) view.findViewById(R.id.comfirm);
        // The view is scaled and attached before the default cancel handler is wired, so the
        // setters can be used right after construction.
        AutoUtils.auto(view);
        setContentView(view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public CustomAlertDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public CustomAlertDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public CustomAlertDialog setCancelListener(final DialogInterface.OnClickListener listener) {
        // This replaces the default dismiss-only handler from initView. With a null listener,
        // cancel still dismisses.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives this dialog with a which value of 0 for both buttons,
                    // so the button cannot be told apart from that argument.
                    listener.onClick(CustomAlertDialog.this, 0);
                }
                dismiss();
            }
        });
        return this;
    }

    public CustomAlertDialog setConfirmListener(final DialogInterface.OnClickListener listener) {
        // The dialog is not dismissed here; the listener must call dismiss on the dialog it
        // receives if it should close.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomAlertDialog.this, 0);
                }
            }
        });
        return this;
    }

    public CustomAlertDialog setTitleText(String text) {
        this.titleView.setText(text);
        return this;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // The exit and enter animation style is applied only here, just before the window appears.
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }
}
