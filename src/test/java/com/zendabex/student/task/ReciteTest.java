/*
 * Each test starts with a signed-in runner, every recording scored 85 and course c101 paid for
 * that phone number. The first test answers the recitation homework hw14a4 by choosing pages,
 * reciting, seeing the result and submitting. It then finds the homework among the finished ones
 * with score 85. The second test reaches reciting from the course's practice tab and checks that
 * only the recited page then shows its history mark.
 */
package com.zendabex.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apiserver.ApiServer;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.message.bean.TaskBean;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recite: pages chosen from a recitation task or from the course's practice, recited, scored and submitted. */
@RunWith(RobolectricTestRunner.class)
public class ReciteTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        SpeechEvaluator.setScore(85f);
        ApiServer.setCoursePaid("13800000001", "c101"); // for the course's practice
        runner = Pupil.signedIn();
    }

    @After
    public void tearDown() {
        SpeechEvaluator.setScore(null);
        server.stop();
    }

    private static String texts(AppRunner runner) {
        // Returns all texts of the current screen's window as one string, used both for checks and
        // as failure messages.
        return AppRunner.texts(runner.current().getWindow().getDecorView()).toString();
    }

    /** Taps record (the first tap asks for the microphone), then stops. */
    private void recite() {
        runner.click("id/start_recite");
        runner.click("id/start_recite");
        // Three taps: the microphone request, the start and the stop.
        runner.click("id/start_recite");
    }

    @Test
    public void recitationTaskIsRecitedOverItsPagesAndSubmitted() {
        runner.click("id/homework_more");
        // Pupil.row finds the list row of hw14a4, and the row's own answer button is clicked
        // rather than the row.
        Pupil.row(runner, runner.current().findViewById(R.id.unfinished_listview), "hw14a4").findViewById(R.id.answer).performClick();
        runner.idle();
        assertTrue(runner.current() instanceof HomeworkContentSelectActivity);
        runner.step("swipe");
        // Marks the selection and confirms it, which opens HomeworkReciteActivity with the page
        // range in its title.
        runner.click("id/selected");
        runner.click("id/confirm");
        assertTrue(runner.current() instanceof HomeworkReciteActivity);
        assertTrue(texts(runner).contains("小熊的一天P1-P2"));

        recite();
        assertTrue(runner.current() instanceof HomeworkReciteResultActivity);
        // The result lists the sentences and the score 85 the evaluator was set to.
        assertTrue(texts(runner), texts(runner).contains("He meets a friend.") && texts(runner).contains("85"));
        runner.click("id/complete");
        runner.click("提交");
        assertTrue(runner.current() instanceof RewardActivity);
        runner.click("id/share_close");

        // the task is done: the homework moved to the finished list with the score
        runner.click("id/finished_homework");
        ListView finished = runner.current().findViewById(R.id.listview);
        View row = Pupil.row(runner, finished, "hw14a4");
        // The row's adapter item is read by its position and cast to TaskResult; its score must
        // equal the 85 every recording got.
        assertEquals(85, (int) ((TaskBean.TaskResult) finished.getItemAtPosition(finished.getPositionForView(row))).getScore());
    }

    @Test
    public void coursePracticeRecitesAPageAndMarksItRecited() {
        runner.click("id/has_course");
        AccountSteps.closePrompts(runner);
        runner.click("id/tab_exercise");
        runner.click("id/image");
        assertTrue(runner.current() instanceof ContentSelectActivity);
        runner.click("id/recite");
        assertTrue(runner.current() instanceof ReciteActivity);

        recite();
        assertTrue(runner.current() instanceof ReciteResultActivity);
        assertTrue(texts(runner), texts(runner).contains("85"));
        runner.click("id/recite_complite");
        assertTrue(runner.current() instanceof RewardActivity);
        runner.click("id/share_close");

        // back on the pages: the recited one carries its history mark, the other not
        assertTrue(runner.current() instanceof ContentSelectActivity);
        ViewGroup pages = runner.current().findViewById(R.id.viewpager);
        // Child 0 is the recited page and child 1 the other; the check relies on the pager having
        // both pages laid out as children.
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.history).getVisibility());
        assertEquals(View.GONE, pages.getChildAt(1).findViewById(R.id.history).getVisibility());
    }
}
