package com.zendabex.student.login;

import static org.junit.Assert.assertTrue;

import com.zendabex.student.AppRunner;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.homepage.UserInfoActivity;

/** Steps of a signed-in user that the account tests share. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Waits a moment and taps away the prompts over the screen (the family-account offer, page guides) as a user would. */
    public static void closePrompts(AppRunner runner) {
        // Gives prompts that appear late time to show before the loop looks for one.
        runner.step("wait");
        // At most ten taps, stopping once no dialog is showing. A guide is dismissed by tapping
        // its root, and any other dialog by its close button.
        for (int i = 0; i < 10 && runner.dialog() != null; i++) {
            runner.click(runner.dialog() instanceof GuideDialog ? "id/root" : "id/close");
        }
    }

    /** A new user's steps after the code: sets this password and nickname, skips activation, and is on the home. */
    public static void setUpNewUser(AppRunner runner, String password, String nickname) {
        assertTrue(runner.current() instanceof SetPasswordActivity);
        runner.step("id/password=" + password);
        runner.step("id/password_again=" + password);
        runner.click("id/complete");
        assertTrue(runner.current() instanceof UserInfoActivity);
        runner.step("id/nickname=" + nickname);
        runner.click("id/commit");
        assertTrue(runner.current() instanceof ActivationActivity);
        runner.click("id/skip");
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }

    /** From home to the settings: the "me" tab, then its settings entry. */
    public static void openSettings(AppRunner runner) {
        closePrompts(runner);
        runner.click("id/mine");
        // The "me" tab can bring its own prompts, so they are closed again before settings is
        // tapped.
        closePrompts(runner);
        runner.click("id/settings");
    }

    /** Signs out from the settings, back on LoginActivity with the password sign-in showing. */
    public static void signOut(AppRunner runner) {
        openSettings(runner);
        runner.click("id/logout");
        assertTrue(runner.current() instanceof LoginActivity);
        // Callers go on to sign in with a password, so the login screen is switched to that mode.
        runner.click("id/switch_password_login");
    }
}
