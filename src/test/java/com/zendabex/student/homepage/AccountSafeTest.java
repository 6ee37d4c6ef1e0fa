/*
 * Signs in a seeded user, opens account safety from settings and checks that the bound mobile is
 * shown masked. It then changes the password with a code sent to that mobile, reading the code the
 * local server issued through ApiServer.lastCaptcha. After signing out, it checks that the old
 * password is refused and the new one is accepted.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.login.RegisterActivity;
import com.zendabex.student.login.SetPasswordActivity;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account safety: the bound mobile shows masked; a code to it lets the user change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {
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

    @Test
    public void changesThePasswordByACodeToTheBoundMobile() {
        runner.signIn("13800000001", "123456");
        AccountSteps.openSettings(runner);
        runner.click("id/account_safe");
        assertTrue(runner.current() instanceof AccountSafeActivity);
        // The first three and last four digits of 13800000001 are kept and the middle four are
        // replaced, giving 138****0001.
        assertEquals("138****0001", ((android.widget.TextView) runner.current().findViewById(R.id.mobile)).getText().toString());

        runner.click("id/modify_password");
        // The code step for a password change takes place on RegisterActivity.
        assertTrue(runner.current() instanceof RegisterActivity);
        runner.click("id/get_captcha");
        // The code is read only after get_captcha was tapped, since the server issues it on that
        // request.
        runner.step("id/captcha=" + ApiServer.lastCaptcha("13800000001"));
        runner.click("id/complete");
        assertTrue(runner.current() instanceof SetPasswordActivity);
        // Both fields hold the same value, so the set-password step can succeed.
        runner.step("id/password=safe01");
        runner.step("id/password_again=safe01");
        runner.click("id/complete");
        assertTrue(runner.current() instanceof NewHomepageActivity);

        AccountSteps.signOut(runner);
        // Only the password is entered, so this depends on the sign-in screen reached by signOut
        // still holding the mobile.
        runner.step("id/password=123456");
        runner.click("id/login_next");
        // The old password now gets the same refusal toast as any wrong password.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        runner.step("id/password=safe01");
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }
}
