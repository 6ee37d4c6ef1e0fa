/*
 * Shows a full-screen prompt with a title and one confirm button. The button only dismisses the
 * dialog, and callers set both texts through the two setters before or after showing.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 提示框
 *
 */
public class PromptDialog extends Dialog {
    TextView title, confirmButton;

    public PromptDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_prompt, null);
        title = view.findViewById(R.id.title);
        confirmButton = view.findViewById(R.id.comfirm);

        AutoUtils.auto(view);
        setContentView(view);

        // The button has no caller hook; tapping it only closes the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setConfirmText(String str) {
        confirmButton.setText(str);
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so it sets the
     * layout's title view, not the window title.
     */
    public void setTitle(String str) {
        title.setText(str);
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
