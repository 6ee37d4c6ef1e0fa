/*
 * Opens the dailies list from the mine tab's toolbox and checks that it shows question text. It
 * then taps an item and checks that the detail screen's web view was given the daily page under
 * Constants.BaseAppWeb with that item's id. Home.loadedUrl finds the web view and returns the last
 * URL Robolectric recorded for it.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dailies from the mine tab's toolbox: the list, and an item's page. */
@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest {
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
    public void aDailyOpensItsPage() {
        Home.signIn(runner, "13800000001");
        runner.click("id/mine");
        // Dismisses the guide shown on the mine tab so that the toolbox entry below can be tapped.
        runner.click("id/guide");
        runner.click("每日微课");
        assertTrue(runner.current() instanceof DailyActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("第2题"));

        runner.click("Practice makes perfect.");
        assertTrue(runner.current() instanceof WebDailyDetailActivity);
        // The item tapped carries id 1, which the screen appends as the query of daily.html.
        assertEquals(Constants.BaseAppWeb + "daily.html?id=1", Home.loadedUrl(runner.current()));
    }
}
