/*
 * Uses seeded user 13800000003, who is in no class, to drive the join-class screen. search types a
 * code and taps search, and each step checks the toast or screen that follows. The codes tried are
 * an empty one, an unknown one, one whose class needs approval, where the application is made and
 * then withdrawn, and one whose class admits pupils at once.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Joining a class from the home of a pupil in none: codes refused, an application withdrawn, a class joined. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassActivityTest {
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

    /**
     * The code is typed even when empty, which leaves the field blank for the empty-code check.
     */
    private void search(String code) {
        runner.step("id/class_code=" + code);
        runner.click("id/search");
    }

    @Test
    public void codesAreCheckedAnApplicationCanBeWithdrawnAndAJoinedClassShows() {
        Home.signIn(runner, "13800000003");
        runner.click("id/join_class");
        assertTrue(runner.current() instanceof JoinClassActivity);

        search("");
        assertEquals("请输入班级码", ShadowToast.getTextOfLatestToast());
        search("NOPE00");
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        // After an unknown code the class panel stays GONE, so no class can be joined from it.
        assertEquals(View.GONE, runner.current().findViewById(R.id.class_info).getVisibility());

        // a class whose teacher approves: the application waits, then is withdrawn
        search("ABC123");
        assertTrue(AppRunner.texts(runner.current().findViewById(R.id.class_info)).contains("三年级一班"));
        runner.click("id/join");
        assertTrue(runner.current() instanceof MyApplyActivity);
        // The application page names the school, the class and the code just searched.
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("已申请加入示例小学三年级一班，班级码为ABC123。"));
        runner.click("id/cancel");
        // Confirms the withdrawal in the dialog opened by cancel; the app then returns to the join
        // screen.
        runner.click("id/comfirm");
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof JoinClassActivity);

        // a class that takes pupils at once
        search("XYZ789");
        runner.click("id/join");
        // Joining this class opens its class info directly, with no application page in between.
        assertTrue(runner.current() instanceof ClassInfoActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("小美"));
    }
}
