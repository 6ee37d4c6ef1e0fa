/*
 * Covers sign-in by SMS code on LoginActivity and on the older PasswordLoginActivity, with an
 * ApiServer for each test. sendCode types a number, asks for a code and returns what
 * ApiServer.lastCaptcha reports for it, so it needs a screen that has phone_num and get_captcha.
 * userId reads the id the app saved to its config file, and a number without a password passes
 * through SetPasswordActivity before home.
 */
package com.zendabex.student.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SMS-code sign-in: the code sent to the phone signs in; a user without a password sets one first. */
@RunWith(RobolectricTestRunner.class)
public class SmsSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gives an empty string when no userId was saved, so a failed sign-in shows up as an unequal
     * assert rather than an exception.
     */
    private String userId() {
        return ConfigFileUtils.getInstance(app, Constants.getConfigPath(app) + "/config").getString("userId", "");
    }

    /**
     * The number is typed before get_captcha is clicked; the caller types the returned code into
     * the captcha field.
     */
    private String sendCode(String mobile) {
        runner.step("id/phone_num=" + mobile);
        runner.click("id/get_captcha");
        return ApiServer.lastCaptcha(mobile);
    }

    @Test
    public void codeSignsInAfterAWrongOneIsRefused() {
        runner.openLogin();
        runner.click("id/switch_message_login");
        String code = sendCode("13800000001");
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so the
        // refusal never depends on chance. If the server sent 000000, the test types 111111.
        runner.step("id/captcha=" + (code.equals("000000") ? "111111" : "000000"));
        runner.click("id/login_next");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof LoginActivity);
        runner.step("id/captcha=" + code);
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof NewHomepageActivity);
        assertEquals("u1001", userId());
    }

    @Test
    public void userWithoutPasswordSetsOneThenSignsInWithIt() {
        runner.openLogin();
        runner.click("id/switch_message_login");
        runner.step("id/captcha=" + sendCode("13800000004"));
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof SetPasswordActivity);
        runner.step("id/password=abc123");
        // abc124 differs from abc123 only in its last character, so the mismatch toast appears and
        // the screen stays open; retyping password_again alone is then enough.
        runner.step("id/password_again=abc124");
        runner.click("id/complete");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        runner.step("id/password_again=abc123");
        runner.click("id/complete");
        assertTrue(runner.current() instanceof NewHomepageActivity);
        assertEquals("u1004", userId());

        AccountSteps.signOut(runner);
        // Only the password is typed here, so this sign-in relies on the phone field still holding
        // 13800000004 after signOut.
        runner.step("id/password=abc123");
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }

    /** The older code sign-in screen, which nothing in the app starts; it reads no extras. */
    @Test
    public void passwordLoginScreenSignsInWithACode() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an application Context.
        // runner.idle lets the activity finish creating before its views are used.
        app.startActivity(new Intent(app, PasswordLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.idle();
        runner.step("id/captcha=" + sendCode("13800000001"));
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof NewHomepageActivity);
        assertEquals("u1001", userId());
    }

    @Test
    public void passwordLoginScreenTakesA19Number() {
        app.startActivity(new Intent(app, PasswordLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.idle();
        // A number starting with 19 passes this screen's format check, and the answer for it leads
        // to SetPasswordActivity rather than home.
        runner.step("id/captcha=" + sendCode("19912345678"));
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof SetPasswordActivity);
    }
}
