package com.zendabex.student.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homepage.Home;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hybrid web screen, opened as its navigator opens the next page: with the page's URL. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebActivityTest {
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
    public void loadsThePageItIsGiven() throws Exception {
        Activity home = Home.signIn(runner, "13800000001");
        String url = Constants.BaseUrl + "/pages/help";
        home.startActivity(new Intent(home, HybridWebActivity.class).putExtra("intent_extra_key_topage", url));
        runner.idle();
        assertTrue(runner.current() instanceof HybridWebActivity);
        assertEquals(url, Home.loadedUrl(runner.current()));
    }
}
