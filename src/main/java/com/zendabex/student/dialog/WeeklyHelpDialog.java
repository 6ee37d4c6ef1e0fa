/*
 * Full-screen dialog that shows the dialog_weekly_help layout and dismisses itself when the
 * layout's close view is tapped.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 学习周报说明
 */
public class WeeklyHelpDialog extends Dialog {

    public WeeklyHelpDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        initView();
    }

    private void initView() {
        // Inflated with a null root, so the layout's own root params are dropped; AutoUtils then
        // scales the tree.
        View view = View.inflate(getContext(), R.layout.dialog_weekly_help, null);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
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
        // Width and height are forced to match parent on each call, before super.show applies
        // them.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        super.show();
    }
}
