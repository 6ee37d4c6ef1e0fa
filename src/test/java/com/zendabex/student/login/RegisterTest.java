/*
 * Registers a fresh number through RegisterActivity, then signs out and back in with the password
 * chosen during registration. AccountSteps.setUpNewUser carries the flow from the accepted code
 * through password and profile to home. AccountSteps.signOut leaves a login screen whose phone and
 * password fields are filled next.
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

/** Register: code, password, profile, activation skipped, home; then the new user signs in with the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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
    public void newUserRegistersAndSignsInWithThePassword() {
        runner.openLogin();
        runner.click("id/register");
        assertTrue(runner.current() instanceof RegisterActivity);
        runner.step("id/phone_num=13800000120");
        runner.click("id/get_captcha");
        // Asking for a code before the privacy box is ticked must only raise the privacy hint
        // toast. The second get_captcha, after the tick, is the one whose code is read below.
        assertEquals(runner.current().getString(com.zendabex.student.R.string.privacy_check_hint_toast), ShadowToast.getTextOfLatestToast());
        runner.click("id/privacyCheckBox");
        runner.click("id/get_captcha");
        runner.step("id/captcha=" + ApiServer.lastCaptcha("13800000120"));
        runner.click("id/complete");
        // new120 becomes the password that the sign-in below must accept.
        AccountSteps.setUpNewUser(runner, "new120", "小新");

        AccountSteps.signOut(runner);
        runner.step("id/phone_num=13800000120");
        runner.step("id/password=new120");
        runner.click("id/login_next");
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }
}
