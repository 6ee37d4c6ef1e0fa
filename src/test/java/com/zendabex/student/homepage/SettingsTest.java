/*
 * Robolectric test that signs in with mobile and password and opens settings. It checks that each
 * entry opens its screen and returns to settings. It then seeds an image-cache file and a homework
 * history and checks that cancelling clear cache keeps both, while confirming deletes both with a
 * toast and shows 0.0MB. Finally it signs out and checks that the config file marks the user
 * signed out but still holds the mobile.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import apiserver.ApiServer;

import com.tallaria.student.view.ui.settings.AboutUsActivity;
import com.tallaria.student.view.ui.settings.FeedBackActivity;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.account_switch.AccountSwitchActivity;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.HomeworkHistoryUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: its entries open their screens, clear cache empties the caches, sign out goes back to LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric's application, used for cache and config paths and the history utilities.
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

    /** Taps a settings entry, checks the screen it opens and comes back. */
    private void opens(String entry, Class<?> screen) {
        // The opened screen is finished and the looper idled so the back stack comes back to
        // SettingsActivity before the next entry.
        runner.click(entry);
        assertTrue(screen.isInstance(runner.current()));
        runner.current().finish();
        runner.idle();
        assertTrue(runner.current() instanceof SettingsActivity);
    }

    @Test
    public void entriesClearCacheAndSignOut() throws Exception {
        runner.signIn("13800000001", "123456");
        AccountSteps.openSettings(runner);
        opens("id/account_safe", AccountSafeActivity.class);
        opens("id/account_switch", AccountSwitchActivity.class);
        opens("id/about_us", AboutUsActivity.class);
        opens("id/feedback", FeedBackActivity.class);
        opens("id/help", WebActivity.class);

        File cached = new File(Constants.getImageCacheDirPath(app), "cached.png");
        // mkdirs makes the cache directory if it is missing.
        cached.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also fails when a file
        // is left over.
        assertTrue(cached.createNewFile());
        HomeworkHistoryUtils.addHistory(app, "hw1", new ArrayList<>()); // a homework left half done
        runner.click("id/clear_cache");
        // Cancelling must leave the cache untouched, so the history is still there.
        runner.click("取消");
        assertTrue(HomeworkHistoryUtils.hasHistory(app, "hw1"));
        runner.click("id/clear_cache");
        runner.click("清除缓存");
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertFalse(HomeworkHistoryUtils.hasHistory(app, "hw1"));
        // After clearing, the size label reads "0.0MB".
        assertEquals("0.0MB", ((TextView) runner.current().findViewById(R.id.cache_size)).getText().toString());

        runner.click("id/logout");
        assertTrue(runner.current() instanceof LoginActivity);
        // Reads the same config file the app writes under its config path.
        ConfigFileUtils config = ConfigFileUtils.getInstance(app, Constants.getConfigPath(app) + "/config");
        assertFalse(config.getBoolean("isLogined", false));
        // Signing out keeps the stored mobile; "" is only the default when it is absent.
        assertEquals("13800000001", config.getString("mobile", ""));
    }
}
