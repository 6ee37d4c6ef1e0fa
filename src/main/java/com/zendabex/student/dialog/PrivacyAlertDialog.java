/*
 * Shows the privacy prompt full screen, with three parts of its body text made into links. Each
 * link opens WebActivity with a different URL passed as the "url" extra. Agree and Refuse do
 * nothing until their setters attach a handler. From then on, a tap calls the caller's listener
 * and then dismisses the dialog.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zendabex.student.R;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.utils.Constants;
import com.zhy.autolayout.utils.AutoUtils;

public class PrivacyAlertDialog extends Dialog {

    TextView agreeButton, refuseButton;
    private Context context;

    public PrivacyAlertDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        this.context = context;
        initView();
    }

    /**
     * Links are added in three passes, each with the same steps. Each pass finds a resource string
     * inside privacy_info, and only its first occurrence is linked. privacy_info must contain all
     * three strings: if one is missing, indexOf returns -1 and setSpan throws.
     */
    private SpannableString buildPrivacyText() {

        String infoStr=context.getString(R.string.privacy_info);
        SpannableString spannableString = new SpannableString(infoStr);
        String targetStr=context.getString(R.string.agreement_text);
        int begin = infoStr.indexOf(targetStr);
        int end = begin + targetStr.length();
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                // context is the one passed to the constructor. When it is not an Activity,
                // starting WebActivity needs a new-task flag, which is not added here.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", Constants.Agreement);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.text_0fb3fe));    //链接颜色
                ds.setUnderlineText(false);
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same steps as the agreement link, using the privacy text and URL.
        targetStr=context.getString(R.string.privacy_text);
        begin = infoStr.indexOf(targetStr);
        end = begin + targetStr.length();
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", Constants.Privacy);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.text_0fb3fe));    //链接颜色
                ds.setUnderlineText(false);
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same steps again, using the upload-privacy text and URL.
        targetStr=context.getString(R.string.upload_privacy_text);
        begin = infoStr.indexOf(targetStr);
        end = begin + targetStr.length();
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", Constants.UploadPrivacy);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.text_0fb3fe));    //链接颜色
                ds.setUnderlineText(false);
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_privacy_alert, null);
        TextView privacyTextView = view.findViewById(R.id.privacyTextView);

        refuseButton = view.findViewById(R.id.btn_refuse);
        agreeButton = view.findViewById(R.id.btn_agree);

        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans, and
        // the links would not respond.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setHighlightColor(ContextCompat.getColor(context, R.color.transparent)); // 设置点击后的颜色为透明，否则会一直出现高亮
        privacyTextView.setText(buildPrivacyText());

        AutoUtils.auto(view);
        setContentView(view);
    }

    /**
     * The caller's listener gets this dialog and 0 as the button value. The dialog is dismissed
     * afterwards even when the listener is null.
     */
    public PrivacyAlertDialog setAgreeListener(DialogInterface.OnClickListener clickListener) {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onClick(PrivacyAlertDialog.this, 0);

                dismiss();
            }
        });

        return this;
    }

    /**
     * Same contract as setAgreeListener, applied to the refuse button.
     */
    public PrivacyAlertDialog setRefuseListener(DialogInterface.OnClickListener clickListener) {
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onClick(PrivacyAlertDialog.this, 0);

                dismiss();
            }
        });

        return this;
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
