/*
 * Uses the Pupil helper to sign in the seeded pupil, then compares homework lists by the
 * taskBlockIds of their adapter items rather than by visible text. One test goes through the
 * unfinished and finished lists, a finished homework's detail and a true/false task's answers,
 * then backs out to the history screen. The other signs in a pupil with no class and follows the
 * prompt to join one. Each test starts and stops its own ApiServer.
 */
package com.zendabex.student.homework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homepage.HistoryHomeworkActivity;
import com.zendabex.student.homepage.JoinClassActivity;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My homework: unfinished and finished lists, a finished homework's detail, and the history tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsDetailAndHistoryShowTheHomeworkByItsState() {
        AppRunner runner = Pupil.signedIn();
        runner.click("id/homework_more");
        List<String> unfinished = Pupil.taskBlockIds(runner.current().findViewById(R.id.unfinished_listview));
        assertTrue(unfinished.toString(), unfinished.containsAll(Arrays.asList("hw14a1", "hw14a4", "hw1")));
        // hw14a3 is finished and hw14a2 is only in the archive, so neither may show among the
        // unfinished.
        assertFalse(unfinished.contains("hw14a3") || unfinished.contains("hw14a2"));

        runner.click("id/finished_homework");
        ListView finished = runner.current().findViewById(R.id.listview);
        // A homework sits in only one list: hw14a1, unfinished above, must be missing here.
        assertFalse(Pupil.taskBlockIds(finished).contains("hw14a1"));
        // row scrolls to the item first, since performItemClick needs its row view and that row's
        // position in the list.
        View row = Pupil.row(runner, finished, "hw14a3");
        finished.performItemClick(row, finished.getPositionForView(row), 0);
        runner.idle();
        assertTrue(runner.current() instanceof HomeworkDetailActivity);
        List<String> detail = AppRunner.texts(runner.current().getWindow().getDecorView());
        // score, teacher and comment as text, my rank among the classmates who finished, the first task's page score
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("68", "王老师", "读得很流利，继续加油！", "2", "小红", "小明", "Page 2", "86分")));
        // the true/false task unfolds to its page; my answers behind it
        ListView tasks = runner.current().findViewById(R.id.listview);
        // Child 1 is the second task, the true/false one; tapping its bg unfolds its page list
        // inside the row.
        tasks.getChildAt(1).findViewById(R.id.bg).performClick();
        runner.idle();
        ListView pages = tasks.getChildAt(1).findViewById(R.id.homework_listview);
        assertTrue(AppRunner.texts(pages).contains("50分"));
        // Tapping the first page opens the answers, each with the try on which it was right.
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        runner.idle();
        assertTrue(runner.current() instanceof com.zendabex.student.task.LookOtherHomeworkActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).containsAll(Arrays.asList("True", "1次答对", "False", "3次答对")));
        runner.current().finish();
        runner.idle();

        // Closing the detail too returns to the homework list, where the history entry is.
        runner.current().finish();
        runner.idle();
        runner.click("id/history");
        assertTrue(runner.current() instanceof HistoryHomeworkActivity);
        // archived: the unfinished tab leaves out what the pupil finished, the finished tab holds it
        List<String> archived = Pupil.taskBlockIds(runner.current().findViewById(R.id.unfinished_listview));
        assertTrue(archived.contains("hw14a2") && !archived.contains("hw2"));
        runner.click("id/finished_homework");
        assertTrue(Pupil.taskBlockIds(runner.current().findViewById(R.id.listview)).contains("hw2"));
    }

    @Test
    public void aPupilInNoClassIsSentToJoinOne() {
        // A fresh runner, since Pupil.signedIn always signs in 13800000001 and this test needs
        // 13800000003.
        AppRunner runner = new AppRunner(System.out);
        Pupil.signIn(runner, "13800000003");
        runner.click("id/homework_more");
        // For a pupil in no class the homework entry shows a prompt; tapping id/comfirm on it
        // leads to JoinClassActivity.
        runner.click("id/comfirm");
        assertTrue(runner.current() instanceof JoinClassActivity);
    }
}
