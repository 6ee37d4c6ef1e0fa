/*
 * Signs in, opens the contest message from the message list and checks that it loads the contest
 * page in the JS bridge web view. The page's button is replaced by a direct call on the bridge
 * object registered as wvjb, which opens the dubbing screen. Two sentences are recorded with the
 * evaluator fixed at 90, then previewed and uploaded. The server's contestEntries must then hold
 * one entry for u1001 with part sc1.
 */
package com.zendabex.student.speaking_contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.jsbridge.JsBridgeWebViewActivity;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speaking contest: its message opens the contest page, whose part is dubbed, previewed and its score submitted. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingContestTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        // Every recording in this class is scored 90; tearDown puts null back so later tests do
        // not inherit the fixed score.
        SpeechEvaluator.setScore(90f);
    }

    @After
    public void tearDown() {
        SpeechEvaluator.setScore(null);
        server.stop();
    }

    @Test
    public void contestPartIsDubbedAndItsScoreSubmitted() {
        runner = Pupil.signedIn();
        runner.click("id/btnMessage");
        ListView messages = (ListView) runner.view("id/listview");
        // Scrolls row 1 into place and idles so its views exist before the title is read by index.
        messages.setSelection(1);
        runner.idle();
        assertEquals("春季英语朗读比赛", ((TextView) runner.view("id/listview#1/title")).getText().toString());
        runner.click("id/listview#1/item_root"); // the row's tap area
        assertTrue(runner.current() instanceof JsBridgeWebViewActivity);
        WebView page = (WebView) runner.view("id/webview");
        assertEquals(server.baseUrl() + "/pages/contest", shadowOf(page).getLastLoadedUrl());

        // the page's button: wvjb.openSpeakingContest('spring2024', 'sc1', '{base}/media/packages/sc1.zip')
        ((JsBridgeWebViewActivity.Bridge) shadowOf(page).getJavascriptInterface("wvjb"))
                .openSpeakingContest("spring2024", "sc1", server.baseUrl() + "/media/packages/sc1.zip");
        runner.idle();
        assertTrue(runner.current() instanceof SpeakingContestDubbingActivity);
        runner.click("继续下载");
        runner.click("id/start_record"); // the microphone permission, allowed
        dub(0);
        runner.click("Flowers are blooming.");
        dub(1);

        runner.click("预览配音");
        assertTrue(runner.current() instanceof SpeakingContestDubbingPreviewActivity);
        runner.click("id/upload");
        runner.click("确 认");
        List<JsonObject> entries = server.data().where("contestEntries", "userId", "u1001");
        assertEquals(1, entries.size());
        assertEquals("sc1", entries.get(0).get("partId").getAsString());
        // Checked as at least 80 rather than an exact value, with each sentence scored 90.
        assertTrue(entries.get(0).get("score").getAsInt() >= 80);
        assertEquals(View.VISIBLE, runner.view("id/upload_success_ll").getVisibility());
    }

    /** Records the sentence of this row and waits for its grade. */
    private void dub(int row) {
        runner.click("id/listview#" + row + "/start_record");
        // Grading arrives after the click, so the loop idles up to 10 times and stops as soon as
        // the score text is not empty; the assertion below fails if it never fills.
        for (int i = 0; i < 10 && grade(row).isEmpty(); i++) {
            runner.idle();
        }
        assertEquals("A", grade(row));
    }

    private String grade(int row) {
        return ((TextView) runner.view("id/listview#" + row + "/score")).getText().toString();
    }
}
