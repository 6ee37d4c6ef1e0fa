/*
 * Reaches settings from the "me" tab's guide, opens help there, then agreement and privacy from
 * the about page. Each time it checks the URL that WebActivity loaded against the server's pages
 * path. The page helper goes back after each check, so the next click finds its entry on the
 * screen it came from.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.tallaria.student.view.ui.settings.AboutUsActivity;
import com.zendabex.student.AppRunner;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help, agreement and privacy pages, from settings and about. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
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

    private void page(String id, String name) {
        runner.click(id);
        assertTrue(runner.current() instanceof WebActivity);
        // The URL is BaseUrl, then /pages/, then the page name; for example help gives BaseUrl +
        // /pages/help.
        assertEquals(Constants.BaseUrl + "/pages/" + name, Home.loadedUrl(runner.current()));
        // Back closes the web page and returns to settings or about, whichever opened it.
        runner.current().onBackPressed();
        runner.idle();
    }

    @Test
    public void helpAgreementAndPrivacyShowTheirPages() {
        Home.signIn(runner, "13800000001");
        runner.click("id/mine");
        runner.click("id/guide");
        runner.click("id/settings");
        page("id/help", "help");
        runner.click("id/about_us");
        assertTrue(runner.current() instanceof AboutUsActivity);
        page("id/agreement", "agreement");
        page("id/privacy", "privacy");
    }
}
