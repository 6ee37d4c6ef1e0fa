/*
 * Robolectric tests of app start-up against a local ApiServer. A first run with consent shows the
 * guide and the update dialog, and the guide's last page leads to login. Refusing privacy twice
 * finishes the first screen. A signed-in user on the latest version goes straight home. With no
 * server, a prompt dialog appears.
 */
package com.zendabex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import com.zendabex.student.dialog.PrivacyAlertDialog;
import com.zendabex.student.dialog.PrivacyHintAlertDialog;
import com.zendabex.student.dialog.PromptDialog;
import com.zendabex.student.dialog.UpdateDialog;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: privacy consent, guide pages, version check and update prompt, common config, then login or home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context is used to build the config file paths that the app writes.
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
        // The null check is needed because the unreachable-server test stops the server itself and
        // sets it to null.
        if (server != null) {
            server.stop();
        }
    }

    /** What the app has stored in this config file. */
    private ConfigFileUtils config(String name) {
        // The file is read from the app's config directory under the given name.
        return new ConfigFileUtils(app, Constants.getConfigPath(app) + "/" + name);
    }

    @Test
    public void firstRunAgreedShowsGuideAndUpdatePromptThenLogin() {
        runner.launch();
        assertTrue(runner.dialog() instanceof PrivacyAlertDialog);

        runner.click("id/btn_agree");
        // Agreeing is persisted as showedPrivacy in common_config before the guide and the version
        // check appear.
        assertTrue(config("common_config").getBoolean("showedPrivacy", false));
        assertEquals(View.VISIBLE, runner.current().findViewById(R.id.guideRoot).getVisibility());
        assertTrue(runner.dialog() instanceof UpdateDialog);

        runner.dialog().dismiss();
        runner.idle();
        ViewPager pager = runner.current().findViewById(R.id.viewpager);
        // Jumps to the last guide page without animation. The loop then clicks every child page
        // that has a click listener, which includes the control that enters the app.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        runner.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        runner.idle();
        assertTrue(runner.current() instanceof LoginActivity);
    }

    @Test
    public void refusingPrivacyTwiceClosesTheApp() {
        runner.launch();
        runner.click("id/btn_refuse");
        assertTrue(runner.dialog() instanceof PrivacyHintAlertDialog);
        runner.click("id/btn_refuse");
        // screens.get(0) is the first activity launched, which refusing twice must finish.
        assertTrue(runner.screens.get(0).isFinishing());
    }

    @Test
    public void signedInUserWithTheLatestVersionGoesHome() {
        // Sets the server's latest version so that, as asserted below, no UpdateDialog appears.
        ApiServer.setLatestVersion("1", "1");
        runner.signIn("13800000001", "123456");
        runner.launch();
        assertFalse(runner.dialog() instanceof UpdateDialog);
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }

    @Test
    public void unreachableServerShowsNetworkUnavailable() {
        // The server is stopped before launch, so start-up requests fail.
        server.stop();
        server = null;
        runner.launch();
        assertTrue(runner.dialog() instanceof PromptDialog);
    }
}
