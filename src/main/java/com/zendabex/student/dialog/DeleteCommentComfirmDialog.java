/*
 * Shows a full-screen delete-confirmation dialog whose content container slides up from below each
 * time it is shown. Cancel dismisses it. The delete action comes entirely from the caller's
 * listener, which also decides whether to dismiss.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class DeleteCommentComfirmDialog extends Dialog {
    TextView titleView, cancelView, deleteView;
    /**
     * This container is the view that gets animated, so only the inner panel slides, not the
     * full-screen window.
     */
    ViewGroup container;

    public DeleteCommentComfirmDialog(@NonNull Context context) {
        super(context, R.style.deletedialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_delete_comment_comfirm, null);
        titleView = (TextView) view.findViewById(R.id.title);
        deleteView = (TextView) view.findViewById(R.id.delete);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        container = (ViewGroup) view.findViewById(R.id.ll);
        AutoUtils.auto(view);
        setContentView(view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The panel moves from one full panel height below its resting place (Y from 1.0 to 0 of its
     * own height) up to it over 300 ms. Fill-after keeps it at the final position once the
     * animation ends.
     */
    private void showSlideAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        container.startAnimation(translateAnimation);
    }

    public void setDeleteListener(View.OnClickListener listener) {
        // This replaces any previous listener. Tapping delete does not dismiss the dialog unless
        // the listener does.
        deleteView.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        super.show();
        // The animation starts after super.show(), so it runs every time the dialog is shown, not
        // only the first time.
        showSlideAnimation();
    }
}
