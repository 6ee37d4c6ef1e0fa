/*
 * Checks password sign-in from the launcher against an ApiServer started for each test. Good
 * credentials reach the home page and leave the session in the app's config file. Bad input keeps
 * LoginActivity open with one toast per rule, and the refusal test reuses the same screen after
 * each failure.
 */
package com.zendabex.student.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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

/** Password sign-in on LoginActivity, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest {
    /**
     * The Robolectric application is the Context used to open the same config file the app writes.
     */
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

    @Test
    public void goodCredentialsSignInAndGoHome() {
        assertTrue(runner.signIn("13800000001", "123456") instanceof NewHomepageActivity);
        // The file is read from Constants.getConfigPath plus /config. The defaults false and empty
        // make a missing isLogined or userId fail the asserts instead of throwing.
        ConfigFileUtils config = ConfigFileUtils.getInstance(app, Constants.getConfigPath(app) + "/config");
        assertTrue(config.getBoolean("isLogined", false));
        assertEquals("u1001", config.getString("userId", ""));
    }

    @Test
    public void shortInputWrongPasswordAndUnknownNumberAreRefused() {
        // Each step changes one field, so each toast traces back to one rule. Seven digits fail
        // the format check, the five-character 12345 fails the 6-12 length rule, 654321 fails the
        // credentials check, and an unregistered number gets its own toast.
        runner.signIn("1380000", "123456");
        assertEquals("手机号码格式错误!", ShadowToast.getTextOfLatestToast());
        runner.step("id/phone_num=13800000001");
        runner.step("id/password=12345");
        runner.click("id/login_next");
        assertEquals("密码长度为6-12位", ShadowToast.getTextOfLatestToast());
        runner.step("id/password=654321");
        runner.click("id/login_next");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        runner.step("id/phone_num=13800000099");
        runner.click("id/login_next");
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof LoginActivity);
    }
}
