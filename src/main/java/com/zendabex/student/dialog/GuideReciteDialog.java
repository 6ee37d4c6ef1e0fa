/*
 * Shows a full-screen guide overlay with a close button and hides the system bars each time it
 * opens. The constructor runs initView once. On bezel-less screens initView gives the button a
 * fixed, screen-scaled size and centred position. show then applies the full-screen size and the
 * system UI flags before calling super.show.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zhy.autolayout.utils.AutoUtils;

public class GuideReciteDialog extends Dialog {
    public GuideReciteDialog(@NonNull Activity activity) {
        super(activity, R.style.mydialog);
        // initView reads activity for the isBezelLess check, so activity must be assigned before
        // initView runs.
        this.activity = activity;
        initView();
    }

    Activity activity;

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_guide_recite, null);
        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (BaseActivity.isBezelLess(activity)) {
            RelativeLayout.LayoutParams params = null;
            // The width helper on both sides keeps the 116-unit button square. The 1008 top margin
            // is height-scaled, and the button is centred horizontally.
            params = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(116), AutoUtils.getPercentWidthSize(116));
            params.topMargin = AutoUtils.getPercentHeightSize(1008);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            close.setLayoutParams(params);
        }
        AutoUtils.auto(view);
        setContentView(view);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // On KITKAT and above, sticky immersive mode hides the navigation and status bars; a
            // swipe shows them briefly before they hide again.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // The window size and system UI flags are applied before super.show opens the dialog.
        super.show();
    }
}
