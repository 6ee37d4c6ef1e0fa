/*
 * Robolectric tests of React Native screens opened from a teacher's home. Each of three buttons
 * opens RNActivity, whose window text holds the expected module name, and back returns home.
 * Calling RnModule.shareTaskNotice directly with a hand-built ReadableMap opens
 * HomeWorkNoticeActivity and finishes the page. Back from the notice then lands on the same home
 * activity.
 */
package com.zendabex.student;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.ApiServer;

import com.facebook.react.bridge.ReadableMap;
import com.zendabex.student.homepage.Home;
import com.zendabex.student.homework.HomeWorkNoticeActivity;
import com.zendabex.student.rnmodule.RnModule;

import java.net.URI;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's home opens the React Native pages by their module names; a page's shared homework notice opens in its place. */
@RunWith(RobolectricTestRunner.class)
public class RNActivityTest {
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
    public void teacherHomeOpensEachModule() {
        Home.signIn(runner, "13900000001");
        // Each pair is a button id and the module name its page must show.
        for (String[] button : new String[][] {{"id/set_homework", "SetHomework"}, {"id/check_homework", "CheckHomework"}, {"id/manage_class", "ManageClass"}}) {
            runner.click(button[0]);
            assertTrue(runner.current() instanceof RNActivity);
            assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains(button[1]));
            // Back is pressed before the next iteration so the next button click lands on the home
            // screen.
            runner.click("id/back");
        }
    }

    @Test
    public void sharedHomeworkNoticeTakesThePagesPlace() {
        Activity home = Home.signIn(runner, "13900000001");
        runner.click("id/set_homework");
        RNActivity page = (RNActivity) runner.current();
        // The notice carries only courseName, which the map below exposes through hasKey,
        // getString and toHashMap.
        HashMap<String, Object> notice = new HashMap<>();
        notice.put("courseName", "小熊的一天");
        // what the page's share button calls: router.shareTaskNotice({...})
        ((RnModule) page.nativeModules.get(0)).shareTaskNotice(new ReadableMap() {
            public boolean hasKey(String name) {
                return notice.containsKey(name);
            }

            public String getString(String name) {
                return (String) notice.get(name);
            }

            public HashMap<String, Object> toHashMap() {
                return notice;
            }
        });
        runner.idle();
        assertTrue(runner.current() instanceof HomeWorkNoticeActivity);
        // isFinishing shows that the page removed itself rather than staying under the notice.
        assertTrue(page.isFinishing());
        runner.click("id/back");
        // assertSame requires the very home instance from sign-in, not just another home screen.
        assertSame(home, runner.current());
    }
}
