/*
 * Shows a full-screen upload progress screen that the back key cannot close. The static show2 and
 * showWithMessage reuse one shared dialog, update its percentage caption and image, and start a
 * timer. Every 5 seconds, that timer moves the caption to the next message. dismissProgress stops
 * the timer before dismissing and clears the shared instance, so the next show builds a fresh
 * dialog.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ResIdUtil;
import com.zhy.autolayout.utils.AutoUtils;

public class ProgressLoadingDialog extends Dialog {

    private static ProgressLoadingDialog instance;

    /**
     * A per-instance copy of the messages. A non-empty constructor message replaces the first
     * entry.
     */
    String[] messages = new String[]{
            "提交试卷中...",
            "请耐心等候..."
    };
    int messageIndex = 0;
    int progress = 0;
    Handler handler = new Handler();
    /**
     * Shows the current message with progress appended, then moves to the next message, wrapping
     * to 0 after the last one. With two messages, index 1 shows messages[1], then goes to 2 and is
     * reset to 0. Removing its own pending posts first means repeated startTimer calls collapse
     * into a single 5-second cycle.
     */
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            text.setText(messages[messageIndex++] + progress + "%");
            handler.postDelayed(this, 5 * 1000);
            if (messageIndex >= messages.length) {
                messageIndex = 0;
            }
        }
    };

    ImageView image;
    TextView text;

    public ProgressLoadingDialog(@NonNull Context context, String message) {
        super(context, R.style.mydialog);

        View view = View.inflate(context, R.layout.dialog_progress_loading, null);
        image = view.findViewById(R.id.image);
        text = view.findViewById(R.id.text);
        if (!TextUtils.isEmpty(message)) {
            messages[0] = message;
        }

        AutoUtils.auto(view);
        setContentView(view);
    }

    public static void dismissProgress() {
        if (instance != null) {
            instance.stopTimer();
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * Calling this while the dialog exists only updates progress and image, and posts the timer
     * again.
     */
    public static void show2(Context context, int progress) {
        if (instance == null) {
            instance = new ProgressLoadingDialog(context, "");
        }

        instance.progress = progress;
        instance.text.setText(instance.messages[instance.messageIndex] + progress + "%");
        instance.startTimer();
        instance.updateProgressImage(progress);
        instance.show();
    }

    /**
     * The message is used only when the dialog is first created. An existing instance keeps its
     * current messages.
     */
    public static void showWithMessage(Context context, String message, int progress) {
        if (instance == null) {
            instance = new ProgressLoadingDialog(context, message);
        }

        instance.progress = progress;
        instance.text.setText(instance.messages[instance.messageIndex] + progress + "%");
        instance.startTimer();
        instance.updateProgressImage(progress);
        instance.show();
    }

    public String getCurrentMessage() {
        return messages[messageIndex];
    }

    /**
     * 有30个进度动画
     */
    public void updateProgressImage(int progress) {
        int index = 29;
        for (; index >= 0; index--) {
            if ((100.0 / 30) * (index + 1) <= progress) {
                MyBitmapUtils.display(image, ResIdUtil.getMipmapResId(getContext(), "exam_upload_progress_" + index));
                break;
            }
        }

    }

    /**
     * Only the first caption change waits 5 seconds. After that, updateTask keeps reposting itself
     * until stopTimer runs.
     */
    public void startTimer() {
        handler.postDelayed(updateTask, 5 * 1000);
    }

    public void stopTimer() {
        handler.removeCallbacks(updateTask);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
        LogUtils.e("progress show");
    }

    @Override
    public void onBackPressed() {

    }
}
