/*
 * Signs in, opens the repeat-after homework hw14a1 and records its two sentences. With no
 * evaluator score set, a recording gives an error toast and no score, and submitting is refused.
 * With scores 80 and 65 set, submitting leads to ScoreCheckActivity and then the reward. The
 * homework's detail and answer screens then show both scores. The row and record helpers work on
 * the rows currently attached to the list.
 */
package com.zendabex.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.homework.Pupil;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Repeat after the recording as homework: record each sentence, check the scores, submit, then see the answers. */
@RunWith(RobolectricTestRunner.class)
public class RepeatHomeworkTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        SpeechEvaluator.setScore(null);
        server.stop();
    }

    /** The shown row of the list holding this text. */
    private static View row(ListView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found and the
        // error is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Records the sentence of the row, stopping as the user does when done. */
    private void record(View row) {
        row.findViewById(R.id.start_record).performClick();
        runner.idle();
        // When the stop control is shown, the recording is stopped by clicking it; otherwise
        // nothing more is clicked.
        if (row.findViewById(R.id.voiceview).isShown()) {
            row.findViewById(R.id.voiceview).performClick();
            runner.idle();
        }
        // Guide dialogs may open one after another, so each is dismissed by clicking its root
        // until none is left.
        while (runner.dialog() instanceof GuideDialog) {
            runner.click("id/root");
        }
    }

    @Test
    public void recordedSentencesAreScoredSubmittedAndShownInTheHomework() {
        runner = Pupil.signedIn();
        runner.click("id/homework_more");
        Pupil.row(runner, runner.current().findViewById(R.id.unfinished_listview), "hw14a1").findViewById(R.id.answer).performClick();
        runner.idle();
        assertTrue(runner.current() instanceof DubbingActivity);
        // The guide dialogs shown on entering the screen are closed before the list is touched.
        while (runner.dialog() instanceof GuideDialog) {
            runner.click("id/root");
        }
        ListView list = runner.current().findViewById(R.id.listview);

        // the first tap asks for the microphone; then the scoring service can't be reached: no score, no submit
        row(list, "Bear goes to school.").findViewById(R.id.start_record).performClick();
        runner.idle();
        // No score was set, so the recording ends in the scoring error toast and the score area
        // stays GONE.
        record(row(list, "Bear goes to school."));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("评分出错"));
        assertEquals(View.GONE, row(list, "Bear goes to school.").findViewById(R.id.score_ll).getVisibility());
        runner.click("id/submit");
        assertEquals("请全部完成后再提交!", ShadowToast.getTextOfLatestToast());

        // From here each recording gets the score set just before it: 80 for the first sentence,
        // 65 for the second.
        SpeechEvaluator.setScore(80f);
        record(row(list, "Bear goes to school."));
        assertTrue(AppRunner.texts(row(list, "Bear goes to school.")).contains("80"));
        SpeechEvaluator.setScore(65f);
        runner.click("He meets a friend.");
        record(row(list, "He meets a friend."));
        runner.click("id/submit");
        assertTrue(runner.current() instanceof ScoreCheckActivity);
        // the homework's score is the sentences' average, its fraction dropped
        assertEquals("72", ((TextView) runner.current().findViewById(R.id.score)).getText().toString());

        runner.click("id/complete");
        runner.click("提交");
        assertTrue(runner.current() instanceof RewardActivity);
        runner.click("id/share_close");

        // back on the homework list: the detail shows the task done with its score, and the answers behind it
        ListView homeworks = runner.current().findViewById(R.id.unfinished_listview);
        View row = Pupil.row(runner, homeworks, "hw14a1");
        // A row click with its position, as a tap on the list would send, opens the homework
        // detail.
        homeworks.performItemClick(row, homeworks.getPositionForView(row), 0);
        runner.idle();
        assertTrue(runner.current() instanceof HomeworkDetailActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("进度1/2"));
        ListView tasks = runner.current().findViewById(R.id.listview);
        // The first task row holds its own list of pages, where the score of 72 is looked for.
        ListView pages = tasks.getChildAt(0).findViewById(R.id.homework_listview);
        assertTrue(AppRunner.texts(pages).contains("72分"));
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        runner.idle();
        assertTrue(runner.current() instanceof LookHomeworkActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("    He meets a friend.", "65分", "80分")));
    }
}
