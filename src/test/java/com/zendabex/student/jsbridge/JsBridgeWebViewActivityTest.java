package com.zendabex.student.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The speaking contest message opens its page in the JS bridge web screen. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeWebViewActivityTest {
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
    public void contestMessageOpensItsPage() throws Exception {
        Home.signIn(runner, "13800000001");
        runner.click("id/btnMessage");
        runner.click("春季英语朗读比赛");
        assertTrue(runner.current() instanceof JsBridgeWebViewActivity);
        assertEquals(Constants.BaseUrl + "/pages/contest", Home.loadedUrl(runner.current()));
        assertTrue(Home.page(Home.loadedUrl(runner.current())).contains("春季英语朗读比赛"));
    }
}
