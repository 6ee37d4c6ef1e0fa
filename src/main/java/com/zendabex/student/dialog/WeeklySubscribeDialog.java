/*
 * Full-screen prompt with one action button and a close icon. The button label and the hint's
 * visibility switch between two modes chosen by jumpMode. jumpMode is applied in initView during
 * construction and can be changed later with setJumpMode, which updates both views in place. The
 * action button dismisses the dialog before calling the host listener. show() sets a custom window
 * animation along with the full-screen size.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class WeeklySubscribeDialog extends Dialog {
    Context context;

    TextView buttonView, hintView;
    ImageView closeView;
    private View.OnClickListener clickListener;
    boolean jumpMode;

    public WeeklySubscribeDialog(@NonNull Context context) {
        // Defaults to the non-jump mode: bind label and hidden hint.
        this(context, false);
    }

    public WeeklySubscribeDialog(@NonNull Context context, boolean jumpMode) {
        super(context, R.style.mydialog);
        this.context = context;
        this.jumpMode = jumpMode;
        initView();
    }

    private void initView() {
        View v = View.inflate(context, R.layout.dialog_weekly_subscribe, null);

        buttonView = v.findViewById(R.id.button);
        closeView = v.findViewById(R.id.close);
        hintView = v.findViewById(R.id.show_hint);

        // true gives the jump label and shows the hint. false gives the bind label and removes the
        // hint from the layout with GONE.
        buttonView.setText(context.getString(jumpMode? R.string.weekly_dialog_jump :R.string.weekly_dialog_bind));
        hintView.setVisibility(jumpMode? View.VISIBLE : View.GONE);

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs after the dialog has begun closing.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AutoUtils.auto(v);
        setContentView(v);
    }

    /**
     * Can be called after construction because initView has already created the views; it repeats
     * the same label and hint choice.
     */
    public void setJumpMode(boolean jumpMode) {
        this.jumpMode = jumpMode;
        buttonView.setText(context.getString(jumpMode? R.string.weekly_dialog_jump :R.string.weekly_dialog_bind));
        hintView.setVisibility(this.jumpMode? View.VISIBLE : View.GONE);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
        // The animation style is set on each show, before super.show(), so it applies to this
        // showing.
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }
}
