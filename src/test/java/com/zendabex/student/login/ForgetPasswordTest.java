/*
 * Walks one account through the forgotten-password flow with AppRunner, against an ApiServer that
 * setUp starts and tearDown stops around the test. The code is read with ApiServer.lastCaptcha
 * only after get_captcha is clicked, so the steps must run in this order. The second half signs
 * out and tries sign-in on the same number with each password.
 */
package com.zendabex.student.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homepage.NewHomepageActivity;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forget password: a code to the phone, a new password; then the new one signs in and the old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        // The port comes from the student.base_url system property, so the app's requests and the
        // server meet on one port; if the property is missing, URI.create gets null and setUp
        // throws.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newPasswordSignsInAndTheOldOneIsRefused() {
        runner.openLogin();
        runner.click("id/forget_password");
        assertTrue(runner.current() instanceof RegisterActivity);
        runner.step("id/phone_num=13800000002");
        runner.click("id/get_captcha");
        runner.step("id/captcha=" + ApiServer.lastCaptcha("13800000002"));
        runner.click("id/complete");
        // After the code is accepted, the same complete button leads to SetPasswordActivity, and
        // both entries below are equal so the flow can go on home.
        assertTrue(runner.current() instanceof SetPasswordActivity);
        runner.step("id/password=forgot2");
        runner.step("id/password_again=forgot2");
        runner.click("id/complete");
        assertTrue(runner.current() instanceof NewHomepageActivity);

        AccountSteps.signOut(runner);
        runner.step("id/phone_num=13800000002");
        // The old password 123456 must now get the wrong-credentials toast; the phone field is not
        // retyped for the retry below, so that retry relies on it keeping the number.
        runner.step("id/password=123456");
        runner.click("id/login_next");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        runner.step("id/password=forgot2");
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }
}
