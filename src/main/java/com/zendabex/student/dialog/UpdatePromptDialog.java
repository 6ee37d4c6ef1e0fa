/*
 * Two-button alert. On confirm it opens Constants.appDownloadLink with ACTION_VIEW in whatever app
 * handles that URI, then closes; cancel only closes. The title gets a default string resource
 * during construction. The chainable setters return this, so the texts can be overridden in one
 * expression before show().
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.utils.Constants;
import com.zhy.autolayout.utils.AutoUtils;

public class UpdatePromptDialog extends Dialog {

    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    /**
     * Held to read the title string and to start the viewing activity.
     */
    private Context context;

    public UpdatePromptDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_custom_alert, null);

        titleView = view.findViewById(R.id.title);
        cancelView = view.findViewById(R.id.cancel);
        confirmView = view.findViewById(R.id.comfirm);

        AutoUtils.auto(view);
        setContentView(view);

        // Set after setContentView during construction, so a later setTitleText call replaces this
        // default.
        titleView.setText(context.getString(R.string.dialog_hint_is_feature));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(Constants.appDownloadLink);
                intent.setData(content_url);
                // The Bundle is empty, so putExtras adds nothing; the URI alone picks the target
                // app.
                Bundle options = new Bundle();
                intent.putExtras(options);
                // startActivity throws ActivityNotFoundException when no app handles the URI, and
                // dismiss() below is then not reached.
                context.startActivity(intent);

                dismiss();
            }
        });
    }

    public UpdatePromptDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public UpdatePromptDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public UpdatePromptDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }
}
