/*
 * Shows a full-screen promotional poster dialog with a confirm button and a close button.
 * Confirming can open a web page with sharing enabled, and each button can also notify an optional
 * caller listener. The view is built once in the constructor. The setters return the dialog, so
 * callers can chain them before show().
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class ActivityDialog extends Dialog {
    /**
     * Held so the confirm handler can start a new activity from the context that created the
     * dialog.
     */
    private Context context;
    private View.OnClickListener closeListener;
    private View.OnClickListener confirmListener;

    public ActivityDialog(@NonNull Context context,
                          String poster, String url) {
        // The view is built here rather than in onCreate, so the listener setters can be called
        // right after construction.
        super(context, R.style.mydialog);
        this.context = context;
        setupView(poster, url);
    }

    private void setupView(String poster, final String url) {
        View view = View.inflate(getContext(), R.layout.dialog_activity, null);
        ImageView posterImg = (ImageView) view.findViewById(R.id.poster_img);
        View confirmView = view.findViewById(R.id.btn_confirm);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        MyBitmapUtils.display(posterImg, poster);
        // Taps outside the poster do not close it; the close button is the intended way out.
        this.setCanceledOnTouchOutside(false);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any navigation. The caller's listener runs last,
                // after any web page launch, so it sees the dialog already gone.
                dismiss();
                // An empty or null url skips navigation but still notifies the listener, so a
                // poster without a link still acts as a confirm button.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("needShare", true);
                    context.startActivity(intent);
                }
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        // Scales the inflated view's dimensions for the current screen before it is attached.
        AutoUtils.auto(view);
        setContentView(view);
    }

    public ActivityDialog setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
        return this;
    }

    public ActivityDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    public void show() {
        // Forces the window to fill the screen before showing, so the layout itself positions the
        // poster.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        super.show();
    }
}
