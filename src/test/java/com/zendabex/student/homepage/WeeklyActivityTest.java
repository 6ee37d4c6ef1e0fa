/*
 * Signs in and opens the toolbox from the "me" tab, then the weekly reports list. It taps a week's
 * row by its visible title. The report screen must then load the app web's weekly page, with that
 * week's code in the query of the hash route.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.tallaria.student.view.ui.WeeklyListActivity;
import com.zendabex.student.AppRunner;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weekly reports from the mine tab's toolbox: the list, and a week's report page. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyActivityTest {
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
    public void aWeekOpensItsReport() {
        Home.signIn(runner, "13800000001");
        runner.click("id/mine");
        runner.click("id/guide");
        runner.click("学习周报");
        assertTrue(runner.current() instanceof WeeklyListActivity);

        runner.click("学习周报2024.05.06-05.12");
        assertTrue(runner.current() instanceof WeeklyActivity);
        // The week tapped above carries the code wk1, which must reach the page as code=wk1 after
        // #/index.
        assertEquals(Constants.BaseAppWeb + "introduce/weekly/#/index?code=wk1", Home.loadedUrl(runner.current()));
    }
}
