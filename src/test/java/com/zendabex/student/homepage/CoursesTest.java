package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.task.ChapterSelectionActivity;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The course tab: a paid course opens its chapters, an unpaid one asks for activation, where codes are refused. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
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
    public void paidCourseOpensChaptersUnpaidAsksForACodeThatIsRefused() {
        Home.signIn(runner, "13800000001");
        runner.click("id/course");
        runner.click("小熊的一天");
        assertTrue(runner.current() instanceof ChapterSelectionActivity);
        runner.current().onBackPressed();
        runner.idle();
        Home.closePrompt(runner);

        runner.click("森林音乐会");
        assertTrue(runner.current() instanceof ActivationActivity);
        runner.click("id/activate");
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        runner.step("id/code=WRONG-CODE");
        runner.click("id/activate");
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof ActivationActivity);
    }
}
