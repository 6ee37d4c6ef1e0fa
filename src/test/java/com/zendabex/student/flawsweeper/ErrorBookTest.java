/*
 * Robolectric tests that sign in a pupil, go from the home report into the sweeper and answer
 * error-book items of several kinds. Afterwards they check the done and undone lists, the report
 * counts and what the server stored. SpeechEvaluator.setScore fixes the score the speech evaluator
 * reports, so pronunciation items pass or fail on demand. tearDown clears that score and stops the
 * server.
 */
package com.zendabex.student.flawsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;

import com.google.gson.JsonArray;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error book from the home's report: sweeping true/false, dialogue and word errors moves them to the done list. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = Pupil.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a preset score doesn't carry into later tests.
        SpeechEvaluator.setScore(null);
    }

    @Test
    public void sweptErrorsMoveToTheDoneListAndTheReportCountsThem() {
        runner.click("id/myreport");
        // Total, done and undone start at 9, 1 and 8.
        assertEquals(Arrays.asList("9", "1", "8"), counts());
        runner.click("去扫雷");

        // word pronunciation: both words read well
        runner.click("worddict");
        // Each word is read with a preset score of 90.
        record(90);
        runner.click("下一题");
        record(90);
        runner.click("提交");
        assertEquals("小熊的一天", ((TextView) runner.current().findViewById(R.id.course_name)).getText().toString());
        runner.click("id/back");

        // dialogue: a wrong reply and straight back, before its colour turns back; then the right reply
        runner.click("dialogue");
        ListView replies = (ListView) runner.view("id/listview");
        // The first reply is clicked straight through the ListView, then back is pressed at once,
        // before its colour is restored.
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        runner.current().findViewById(R.id.back).performClick();
        runner.idle();
        runner.click("dialogue");
        runner.click("He goes to school.");
        runner.click("提交");
        runner.click("id/back");

        // true or false: wrong first, right on the second try
        runner.click("trueorfalse");
        runner.click("True");
        runner.click("False");
        runner.click("提交");
        assertTrue(runner.current() instanceof FlawSweeperOverViewActivity);
        // The overview screen shown after submitting lists one item.
        assertEquals(1, ((RecyclerView) runner.current().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        runner.click("id/back");

        // Three items were swept, so 8 undone drop to 5 and 1 done rises to 4, which matches the
        // report's 9, 4, 5 below.
        assertEquals(5, ((ListView) runner.current().findViewById(R.id.listView)).getCount());
        runner.click("已扫清");
        // The done tab's list is read from the activity's doneFragment view, not runner.view.
        View done = ((FlawSweeperActivity) runner.current()).doneFragment.getView();
        assertEquals(4, ((ListView) done.findViewById(R.id.listView)).getCount());
        runner.click("扫雷报告");
        assertEquals(Arrays.asList("9", "4", "5"), counts());
    }

    @Test
    public void aPictureMissedThreeTimesIsStoredWithTheRightOne() {
        runner.click("id/myreport");
        runner.click("去扫雷");
        runner.click("listenandfind");
        runner.click("id/gridview#0");
        runner.click("id/gridview#2");
        runner.click("id/gridview#3");
        runner.click("提交");
        // The stored entry eb6 is read at topics[0].content["0"]. After three wrong taps, index 3
        // must hold the right picture's URL built on the server's base URL.
        JsonArray answers = server.data().where("errorBook", "errorBookId", "eb6").get(0).getAsJsonArray("topics")
                .get(0).getAsJsonObject().getAsJsonObject("content").getAsJsonArray("0");
        assertEquals(server.baseUrl() + "/media/words/drum.png", answers.get(3).getAsJsonObject().get("answer").getAsString());
    }

    /** Total, done and undone on the report. */
    private List<String> counts() {
        return Arrays.asList(text(R.id.total_count), text(R.id.done_count), text(R.id.undone_count));
    }

    private String text(int id) {
        return ((TextView) runner.current().findViewById(id)).getText().toString();
    }

    /** Reads the word shown, which the speech service scores so (tapping again once the first tap's permission is allowed). */
    private void record(float score) {
        SpeechEvaluator.setScore(score);
        // Permission is checked before the first tap. If it isn't granted yet, that tap only
        // triggers the request, and a second tap starts recording.
        boolean asks = runner.current().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
        runner.click("id/start_record");
        if (asks) {
            runner.click("id/start_record");
        }
        // The voice view is tapped once more only while it is still visible.
        if (runner.view("id/voiceview").getVisibility() == View.VISIBLE) {
            runner.click("id/voiceview");
        }
    }
}
