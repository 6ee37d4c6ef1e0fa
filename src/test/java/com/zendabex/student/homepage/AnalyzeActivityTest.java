package com.zendabex.student.homepage;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The study analysis from the mine tab: done of all homework, exams and practice, and each paid course. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeActivityTest {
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
    public void showsWhatIsDoneOfAll() {
        // Marked paid before signing in, so the paid course is there when the analysis loads.
        ApiServer.setCoursePaid("13800000001", "c101");
        Home.signIn(runner, "13800000001");
        runner.click("id/mine");
        runner.click("id/guide");
        runner.click("id/mine_analyze");
        assertTrue(runner.current() instanceof AnalyzeActivity);
        // The texts are passed as the message, so a failure shows everything on screen.
        List<String> texts = AppRunner.texts(runner.current().getWindow().getDecorView());
        // homework: hw1 and hw14a3 done of the class's thirteen; exams: three of eight taken; practice: the one record
        assertTrue(texts.toString(), texts.contains("2/13") && texts.contains("3/8") && texts.contains("1/1") && texts.contains("小熊的一天"));
    }
}
