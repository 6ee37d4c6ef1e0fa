/*
 * Checks both ways a course opens for a seeded user. A course marked paid through
 * ApiServer.setCoursePaid before sign-in leads to chapter selection, with one grid cell per page.
 * Unpaid courses end on the activation screen, reached once from the home's study button and once,
 * for another course, from the course tab.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.task.ChapterSelectionActivity;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The course tab and the course list: a paid course opens to its chapters, one page each of the course; an unpaid one to activation. */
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
    public void paidCourseOpensToItsChapters() {
        // Marked paid before sign-in, so the home's first load already sees it.
        ApiServer.setCoursePaid("13800000001", "c101");
        Home.signIn(runner, "13800000001");
        runner.click("id/course");
        runner.click("小熊的一天");
        assertTrue(runner.current() instanceof ChapterSelectionActivity);
        // c101's two pages
        assertEquals(List.of("1", "2"), AppRunner.texts(runner.current().findViewById(R.id.gridview)));
    }

    @Test
    public void unpaidCourseStopsAtActivation() {
        Home.signIn(runner, "13800000001");
        runner.click("id/goto_study"); // the home with no course: 全部课程
        runner.click("小熊的一天");
        assertEquals("课程未激活", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof ActivationActivity);
        // Activating with the code field left empty gives a prompt toast.
        runner.click("id/activate");
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        runner.click("id/back");
        // Backs out of activation and the course list to the home before the course tab is used.
        runner.click("id/back");
        runner.click("id/course");
        runner.click("森林音乐会");
        assertTrue(runner.current() instanceof ActivationActivity);
    }
}
