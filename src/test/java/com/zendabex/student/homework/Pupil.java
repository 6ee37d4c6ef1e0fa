package com.zendabex.student.homework;

import com.zendabex.student.AppRunner;
import com.zendabex.student.dialog.FamilyAccountDialog;

/** The seeded pupil u1001 signed in from the launcher, on the home page with its first-run prompt closed. */
public final class Pupil {
    private Pupil() {
    }

    public static AppRunner signedIn() {
        AppRunner runner = new AppRunner(System.out);
        runner.signIn("13800000001", "123456");
        for (int i = 0; i < 3 && !(runner.dialog() instanceof FamilyAccountDialog); i++) {
            runner.idle();
        }
        closePrompt(runner);
        return runner;
    }

    /** Closes the family-account prompt that the home page shows over the screens each time it reloads. */
    public static void closePrompt(AppRunner runner) {
        if (runner.dialog() instanceof FamilyAccountDialog) {
            runner.click("id/close");
        }
    }
}
