/*
 * Full-screen dialog whose content is whatever layout the caller passes in. That layout must
 * contain a view with id close, which dismisses the dialog; without it the lookup returns null and
 * the listener call throws.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 才艺展示的规则/要求说明，内容由传入的布局决定
 */
public class PerformanceDialog extends Dialog {

    public PerformanceDialog(@NonNull Context context, @LayoutRes int layoutId) {
        super(context, R.style.mydialog);
        View view = View.inflate(getContext(), layoutId, null);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Scales the inflated content with AutoUtils before it becomes the dialog's content view.
        AutoUtils.auto(view);
        setContentView(view);
    }

    @Override
    public void show() {
        // Size is set on every show, before super.show, so the window fills the screen each time.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        super.show();
    }
}
