package com.zendabex.student.homework;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zendabex.student.AppRunner;
import com.zendabex.student.dialog.FamilyAccountDialog;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.message.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;

/** The seeded pupil u1001 signed in from the launcher, on the home page with its first-run prompt closed. */
public final class Pupil {
    private Pupil() {
    }

    public static AppRunner signedIn() {
        AppRunner runner = new AppRunner(System.out);
        signIn(runner, "13800000001");
        return runner;
    }

    /** Signs this seeded user in (password 123456) from the launcher and closes the home's first-run prompt. */
    public static Activity signIn(AppRunner runner, String mobile) {
        runner.signIn(mobile, "123456");
        // The family-account dialog can show a few main-looper passes after sign-in, so this waits
        // up to three idles for it. If it never shows, closePrompt does nothing.
        for (int i = 0; i < 3 && !(runner.dialog() instanceof FamilyAccountDialog); i++) {
            runner.idle();
        }
        closePrompt(runner);
        return runner.current();
    }

    /** Closes the family-account prompt that the home page shows on its first load (closed once, it stays closed). */
    public static void closePrompt(AppRunner runner) {
        if (runner.dialog() instanceof FamilyAccountDialog) {
            runner.click("id/close");
        }
    }

    /** The taskBlockIds of a homework list's items, in order. */
    public static List<String> taskBlockIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(taskBlockId(list.getAdapter().getItem(i)));
        }
        return ids;
    }

    /** The homework's taskBlockId in a homework list's item (unfinished or finished list). */
    private static String taskBlockId(Object item) {
        // Any item that is not a Homework is cast to TaskBean.TaskResult, so an item of another
        // type throws ClassCastException.
        return item instanceof Homework ? ((Homework) item).getAction().getTaskBlockId()
                : ((TaskBean.TaskResult) item).getAction().getTaskBlockId();
    }

    /** The row of this homework in the list, scrolled to as a user looking for it. */
    public static View row(AppRunner runner, ListView list, String taskBlockId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (taskBlockId.equals(taskBlockId(list.getAdapter().getItem(i)))) {
                list.setSelection(i);
                runner.idle();
                // getChildAt counts only the visible children, so the adapter position is offset
                // by the first visible one. After setSelection and an idle, row i is on screen.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no homework " + taskBlockId);
    }
}
