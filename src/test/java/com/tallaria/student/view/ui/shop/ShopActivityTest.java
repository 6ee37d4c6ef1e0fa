/*
 * A Robolectric UI test run against a local ApiServer on the port taken from the
 * "student.base_url" system property. A signed-in student opens the shop from the mine tab and
 * exchanges and wears one frame. A pricier frame is then refused. In the pack, another frame's
 * dialog shows its expiry before it is worn. Finally the mine tab's coin count is checked. Toast
 * texts and the current activity are the assertions.
 */
package com.tallaria.student.view.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homepage.Home;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop from the mine tab's toolbox: buy a frame, one too dear refused; the pack's frame, its expiry, put on. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        // A fresh server is started for each test and stopped in tearDown.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The exchange button of the item with this name. */
    private void exchange(String name) {
        ((View) runner.view(name).getParent()).findViewById(R.id.titleView).performClick();
        // The exchange control is the titleView in the same row as the item's name. Idling lets
        // the click's work finish before the caller looks for the confirm dialog.
        runner.idle();
    }

    @Test
    public void buyWearAndTheTooDearRefused() {
        Home.signIn(runner, "13800000001");
        runner.click("id/mine");
        runner.click("id/guide");
        runner.click("装扮中心");
        assertTrue(runner.current() instanceof ShopActivity);

        exchange("星星头像框");
        runner.click("id/btnConfirm");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The same btnConfirm id is pressed twice. The first press exchanges the frame, and the
        // second wears it.
        runner.click("id/btnConfirm");
        assertEquals("装扮成功", ShadowToast.getTextOfLatestToast());

        exchange("皇冠头像框");
        runner.click("id/btnConfirm");
        assertEquals("可币不足", ShadowToast.getTextOfLatestToast());
        // Closing the refusal dialog returns to the shop list so the pack button can be reached.
        runner.click("id/btnClose");

        runner.click("id/btnMyPack");
        assertTrue(runner.current() instanceof PackActivity);
        runner.click("树叶头像框");
        // the seeded expiry, 2100-01-01 00:00 UTC, as a date
        String expiry = new SimpleDateFormat("yyyy.MM.dd").format(new Date(4102416000000L));
        // The date is formatted in the test's default time zone, the same zone the app formats in,
        // so the strings match.
        assertTrue(AppRunner.texts(runner.dialog().getWindow().getDecorView()).contains("有效期至" + expiry));
        runner.click("立即装扮");
        assertEquals("装扮成功", ShadowToast.getTextOfLatestToast());

        // back on the mine tab: 50 coins spent
        runner.current().onBackPressed();
        // Each back press is followed by idle so the finished screen is gone before the next press
        // reaches the screen beneath.
        runner.idle();
        runner.current().onBackPressed();
        runner.idle();
        assertEquals("70", ((TextView) runner.current().findViewById(R.id.homepage_star)).getText().toString());
    }
}
