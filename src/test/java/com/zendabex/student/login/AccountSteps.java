package com.zendabex.student.login;

import static org.junit.Assert.assertTrue;

import com.zendabex.student.AppRunner;
import com.zendabex.student.dialog.GuideDialog;

/** Steps of a signed-in user that the account tests share. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Waits a moment and taps away the prompts over the screen (the family-account offer, page guides) as a user would. */
    public static void closePrompts(AppRunner runner) {
        runner.step("wait");
        for (int i = 0; i < 10 && runner.dialog() != null; i++) {
            runner.click(runner.dialog() instanceof GuideDialog ? "id/root" : "id/close");
        }
    }

    /** From home to the settings: the "me" tab, then its settings entry. */
    public static void openSettings(AppRunner runner) {
        closePrompts(runner);
        runner.click("id/mine");
        closePrompts(runner);
        runner.click("id/settings");
    }

    /** Signs out from the settings, back on LoginActivity with the password sign-in showing. */
    public static void signOut(AppRunner runner) {
        openSettings(runner);
        runner.click("id/logout");
        assertTrue(runner.current() instanceof LoginActivity);
        runner.click("id/switch_password_login");
    }
}
