/*
 * Holds pending dialogs in a single app-wide FIFO queue and keeps a reference to the one on
 * screen. show() pops dialogs until one actually shows. That dialog's window view detaching from
 * the window triggers the next show(), so callers only enqueue and call show() once.
 */
package com.zendabex.student.medal;

import android.app.Dialog;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 勋章弹窗队列：一次获得多个勋章时依次弹出，前一个关闭后弹出下一个
 */
public class MedalDialogQueue {

    /**
     * Created lazily under the class lock. The queue and the current dialog therefore outlive any
     * one screen.
     */
    private static MedalDialogQueue instance;

    private final LinkedList<Dialog> dialogs = new LinkedList<>();
    /**
     * The dialog now on screen, or null when none is; it is only replaced through show().
     */
    private Dialog current;

    private MedalDialogQueue() {
    }

    public static synchronized MedalDialogQueue getInstance() {
        if (instance == null) {
            instance = new MedalDialogQueue();
        }
        return instance;
    }

    /**
     * Appends to the tail without showing anything. It returns this so a call to show() can be
     * chained.
     */
    public MedalDialogQueue addDialogs(List<? extends Dialog> list) {
        dialogs.addAll(list);
        return this;
    }

    /**
     * 当前没有显示中的弹窗时弹出队列中的下一个
     */
    public void show() {
        // Calling show() while a dialog is visible is a no-op; the detach listener will advance
        // the queue later.
        if (current != null && current.isShowing()) {
            return;
        }
        current = null;
        // A dialog that is not showing right after show() is dropped for good, and the loop tries
        // the next one.
        while (!dialogs.isEmpty()) {
            final Dialog dialog = dialogs.poll();
            dialog.show();
            if (dialog.isShowing()) {
                current = dialog;
                // 弹窗自己可能占用了 OnDismissListener，用窗口移除来判断关闭
                dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        // The identity check makes sure only the detach of the dialog still
                        // recorded as current advances the queue.
                        if (current == dialog) {
                            current = null;
                            show();
                        }
                    }
                });
                return;
            }
        }
    }
}
