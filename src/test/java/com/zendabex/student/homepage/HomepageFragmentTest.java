package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab: pulled down it loads again; each banner opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppRunner runner;
    private String webPage;

    @Before
    public void setUp() {
        // The fake API server listens on the port of the base URL given to the test run.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The coin count shown on the home.
     */
    private String coins() {
        return ((TextView) runner.current().findViewById(R.id.homepage_star)).getText().toString();
    }

    /** The banner the pager shows, tapped: the screen it opens (and the page a web screen loads), then back home. */
    private Activity tapBanner() {
        // webPage is set only when the banner opens a web screen; otherwise it keeps what an
        // earlier tap left.
        runner.click("id/banner");
        Activity opened = runner.current();
        if (opened instanceof WebActivity) {
            webPage = Home.loadedUrl(opened);
        }
        // Back and idle, so the home is current again before the next swipe.
        opened.onBackPressed();
        runner.idle();
        return opened;
    }

    @Test
    public void pullDownReloadsAndBannersOpenTheirPages() throws Exception {
        Home.signIn(runner, "13800000001");
        // The seeded coin count, before any award.
        assertEquals("120", coins());

        // the day's share award, earned on another device, shows once the home is pulled down
        String token = ConfigFileUtils.getInstance(app, Constants.getConfigPath(app) + "/config").getString("token", "");
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BaseUrl + "/v1/share/award").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("token", token);
        // The award must be accepted before the refresh, or the coin comparison below would prove
        // nothing.
        assertEquals(200, c.getResponseCode());
        ((SmartRefreshLayout) runner.current().findViewById(R.id.smartRefreshLayout)).autoRefresh();
        runner.idle();
        // Compared with the server's stored coins, not a fixed number, so the test holds whatever
        // the award is.
        assertEquals(server.data().where("users", "userId", "u1001").get(0).get("coin").getAsString(), coins());

        // seeded banners (the pager also moves on by itself): the first opens a web page, the second the dailies
        ViewPager banner = runner.current().findViewById(R.id.banner);
        Map<Integer, Activity> opened = new HashMap<>();
        // The pager moves on by itself, so which banner a tap hits isn't fixed: up to four taps,
        // stopping once positions 0 and 1 (current item mod 2) are both seen; putIfAbsent keeps
        // the first screen each opened.
        for (int tap = 0; tap < 4 && opened.size() < 2; tap++) {
            opened.putIfAbsent(banner.getCurrentItem() % 2, tapBanner());
            runner.step("swipe");
        }
        assertTrue(opened.get(0) instanceof WebActivity);
        // webPage comes only from a web screen, which the line above shows banner 0 opens.
        assertEquals(Constants.BaseUrl + "/pages/help", webPage);
        assertTrue(opened.get(1) instanceof DailyActivity);
    }
}
