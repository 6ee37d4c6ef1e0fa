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

/** The course tab: a paid course opens to its chapters, one page each of the course. */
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
        ApiServer.setCoursePaid("13800000001", "c101");
        Home.signIn(runner, "13800000001");
        runner.click("id/course");
        runner.click("小熊的一天");
        assertTrue(runner.current() instanceof ChapterSelectionActivity);
        // c101's two pages
        assertEquals(List.of("1", "2"), AppRunner.texts(runner.current().findViewById(R.id.gridview)));
    }
}
