package com.zendabex.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After-class practice of a course (nothing in the app starts it: opened with the extras it reads): only the day's first practice is rewarded. */
@RunWith(RobolectricTestRunner.class)
public class PracticeAfterCourseTest {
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

    /** Answers the true/false practice of the list (both right at once) and completes it on its score screen. */
    private void practiseTrueOrFalse() {
        // Grid item 3 is the true/false practice.
        runner.click("id/gridview#3");
        assertTrue(runner.current() instanceof ExerciseJudgeActivity);
        runner.click("True");
        runner.click("False");
        runner.idle();
        assertTrue(runner.current() instanceof ExerciseJudgeScoreActivity);
        runner.click("id/complete");
    }

    @Test
    public void onlyTheFirstPracticeOfTheDayIsRewarded() {
        // Course c101 is marked paid for this number on the server before signing in.
        ApiServer.setCoursePaid("13800000001", "c101");
        runner.signIn("13800000001", "123456");
        runner.idle();
        runner.click("id/close"); // the family account prompt the home shows once
        Intent intent = new Intent(runner.current(), PracticeAfterCourseActivity.class);
        // Course id, lyrics url and both names are the extras the screen reads.
        intent.putExtra("courseId", "c101");
        intent.putExtra("lrc_en_url", server.baseUrl() + "/media/courses/c101.lrc");
        intent.putExtra("video_name_cn", "小熊的一天");
        intent.putExtra("video_name", "A Day of Bear");
        runner.current().startActivity(intent);
        runner.idle();
        assertTrue(runner.current() instanceof PracticeAfterCourseActivity);

        practiseTrueOrFalse();
        // The day's first completion leads to the reward screen.
        assertTrue(runner.current() instanceof RewardActivity);
        runner.click("id/share_close");
        assertTrue(runner.current() instanceof PracticeAfterCourseActivity);

        // the server gives no award for the second: the practice list again, no reward screen
        practiseTrueOrFalse();
        assertTrue(runner.current() instanceof PracticeAfterCourseActivity);
        // screens holds every activity the runner saw, so this counts reward screens over the
        // whole test; only the first practice produced one.
        assertEquals(1, runner.screens.stream().filter(a -> a instanceof RewardActivity).count());
    }
}
