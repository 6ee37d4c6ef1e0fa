/*
 * Shows download progress in a full-screen dialog that cannot be cancelled, with setters that
 * return the dialog so calls can be chained. setMax records and displays the total, then each
 * updateProgress displays the raw count and maps it onto a bar fixed at 1000 steps. Back presses
 * and taps outside the dialog are ignored, so only the caller can dismiss it.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class DownLoadProgressDialog extends Dialog {

    private TextView currentText,maxText,titleText;
    private ProgressBar progressBar;

    /**
     * Divisor for every updateProgress call, so setMax must be called with a positive value first.
     */
    private long maxValue;

    public DownLoadProgressDialog(@NonNull Context context) {
        super(context, R.style.mydialog);

        initView();
    }

    public static DownLoadProgressDialog create(@NonNull Context context) {
        return new DownLoadProgressDialog(context);
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_download, null);

        titleText = view.findViewById(R.id.title);
        currentText = view.findViewById(R.id.current);
        maxText = view.findViewById(R.id.max);
        progressBar = view.findViewById(R.id.progress);

        AutoUtils.auto(view);
        setContentView(view);

        setCanceledOnTouchOutside(false);

        // A fixed 1000-step bar gives tenth-of-a-percent resolution whatever the byte total is.
        progressBar.setMax(1000);
    }

    public DownLoadProgressDialog setMax(long max) {
        maxText.setText("" + max);

        this.maxValue = max;

        return this;
    }

    public DownLoadProgressDialog updateProgress(long progress) {
        currentText.setText("" + progress);

        // For example, 512 of 2048 gives 0.25, which becomes 250 of 1000. If maxValue is still 0,
        // the float division gives infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        progressBar.setProgress((int) ((progress*1.0f)/maxValue*1000));

        return this;
    }

    public DownLoadProgressDialog setTitleText(String text) {
        titleText.setText(text);

        return this;
    }

    /**
     * 禁止后退按钮
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void show() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }
}
