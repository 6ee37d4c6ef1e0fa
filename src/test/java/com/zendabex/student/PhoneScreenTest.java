/*
 * Starts the local API server on the port from the student.base_url property, then takes a new
 * pupil from the launcher to each home tab through AppRunner.tap, so every step must land as a
 * real touch on a visible, uncovered view. The server stops in finally even when a step fails.
 */
package com.zendabex.student;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The way from the launcher to each of the home's tabs, by touch on a phone of 360 by 740 dp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class PhoneScreenTest {
    @Test
    public void aNewPupilReachesEachTabByTouch() {
        ApiServer server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        try {
            AppRunner runner = new AppRunner(System.out);
            runner.launch();
            // "wait" gives a prompt that shows a moment after login its time before id/close
            // dismisses it.
            for (String step : ("id/btn_agree,id/close,swipe,swipe,swipe,id/viewpager,id/switch_password_login,"
                    + "id/phone_num=13800000001,id/password=123456,id/login_next,wait,id/close,id/course,id/dubbing,id/performance,id/mine").split(",")) {
                runner.tap(step);
            }
            assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("小明"));
        } finally {
            server.stop();
        }
    }
}
