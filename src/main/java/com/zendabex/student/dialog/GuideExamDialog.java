/*
 * Shows a full-screen overlay listing the exam sections and their points; a tap anywhere on the
 * root layout closes it.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class GuideExamDialog extends Dialog {

    ViewGroup rootLayout;
    TextView textView;
    public GuideExamDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        View view = View.inflate(context, R.layout.dialog_guide_exam, null);
        AutoUtils.auto(view);
        setContentView(view);
        rootLayout = view.findViewById(R.id.root);
        textView = view.findViewById(R.id.text);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The text lists seven sections with points per question, question counts and totals. The
        // totals 10, 10, 15, 10, 15, 20 and 20 add up to 100. The last section's 20 is ten blanks
        // at 1.5 each plus 5 for the recording, split over two lines.
        textView.setText("1.听音选词：每题2分，共5题，10分\n" +
                "2.听音选图：每题2分，共5题，10分\n" +
                "3.听音选择答句：每题3分，共5题，15分\n" +
                "4.朗读句子：每题2分，共5题，10分\n" +
                "5.语法选择：每题3分，共5题，15分\n" +
                "6.连词成句并朗读：每题4分，共5题，20分\n" +
                "7.完形填空并朗读：填空每题1.5分，共10题，\n" +
                "录音课文5分，共20分");
    }

    @Override
    public void show() {
        // Window width and height are set to MATCH_PARENT before super.show so the overlay fills
        // the screen.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
    }
}
