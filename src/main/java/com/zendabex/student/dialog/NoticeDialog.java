/*
 * Builds a full-screen notice with a title, a body, a confirm button and an optional close icon.
 * The layout and click handling are wired once in the constructor, and callers later attach
 * callbacks through chained setters. Both buttons dismiss the dialog first and then call the
 * attached listener, if any.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 通知弹窗
 *
 */
public class NoticeDialog extends Dialog {

    private TextView confirmButton;
    private ImageView closeButton;

    private View.OnClickListener confirmListener;
    private View.OnClickListener closeListener;

    /**
     * When needCheck is true, the dialog can only be closed through the confirm button: the close
     * icon is hidden, and the back key and outside touches are disabled.
     */
    public NoticeDialog(@NonNull Context context, String title, String content, boolean needCheck) {
        super(context, R.style.mydialog);
        initView(title, content, needCheck);
    }


    private void initView(String title, String content, boolean needCheck) {
        View view = View.inflate(getContext(), R.layout.dialog_notice, null);
        TextView titleView = view.findViewById(R.id.title);
        TextView contentView = view.findViewById(R.id.content);
        confirmButton = view.findViewById(R.id.btn_confirm);
        closeButton = view.findViewById(R.id.close);

        titleView.setText(title);
        contentView.setText(content);
        if (needCheck) {
            closeButton.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before running the callback, so the callback runs after the dialog is
                // already closed.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
            }
        });

        AutoUtils.auto(view);
        setContentView(view);
    }

    public NoticeDialog setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
        return this;
    }

    /**
     * Passes an empty label, so the button keeps the text from the layout and only the callback
     * changes.
     */
    public NoticeDialog setConfirmListener(View.OnClickListener listener) {
        setConfirmButton("", listener);
        return this;
    }

    public NoticeDialog setConfirmButton(String text, View.OnClickListener listener) {
        // An empty or null text leaves the current label unchanged.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        confirmListener = listener;
        return this;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        super.show();
    }
}
