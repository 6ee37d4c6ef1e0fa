/*
 * Signs in with Home.signIn and walks from the mine tab's toolbox to MedalBookActivity. It checks
 * the medal count shown, then the detail dialog that a medal icon opens.
 */
package com.zendabex.student.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homepage.Home;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The medal book from the mine tab's toolbox: the medals earned, a medal's detail. */
@RunWith(RobolectricTestRunner.class)
public class MedalBookActivityTest {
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
    public void showsTheMedalsEarnedAndAMedalsDetail() {
        Home.signIn(runner, "13800000001");
        runner.click("id/mine");
        runner.click("id/guide");
        // The toolbox entry has no id to click, so it is clicked by its visible text.
        runner.click("我的荣誉");
        assertTrue(runner.current() instanceof MedalBookActivity);
        // The count is read as the text of medal_num, so it is compared as the string 3, the
        // number of medals this user holds on the server.
        assertEquals("3", ((TextView) runner.current().findViewById(R.id.medal_num)).getText().toString());

        runner.click("id/medal_icon");
        assertTrue(runner.dialog() instanceof MedalDetailDialog);
        assertTrue(AppRunner.texts(runner.dialog().getWindow().getDecorView()).contains("完成第一次作业"));
    }
}
