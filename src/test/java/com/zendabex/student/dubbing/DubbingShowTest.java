/*
 * Walks the dubbing tab against the API server with dc201 marked paid and every evaluation fixed
 * at 90. The first test downloads chapter P1, records both sentences, then previews and publishes.
 * It then checks the stored dubbing and its video URL, plus the row counts on the chapter rank and
 * the pupil's homepage. The second test opens the unpaid story and checks that a bad activation
 * code is refused. setUp leaves the runner on the dubbing tab, and tearDown clears the fixed score
 * so it does not leak into other tests.
 */
package com.zendabex.student.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.homepage.ActivationActivity;
import com.zendabex.student.task.RewardActivity;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Dubbing show: stories, chapters, chapter detail and rank, the course package, dubbing each sentence, preview, publish. */
@RunWith(RobolectricTestRunner.class)
public class DubbingShowTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        // Every recording in these tests is evaluated at 90, which dub expects to show as grade A.
        SpeechEvaluator.setScore(90f);
        ApiServer.setCoursePaid("13800000001", "dc201"); // 三只小猪; 龟兔赛跑 stays unpaid
        runner = Pupil.signedIn();
        runner.view("id/radio_group").findViewById(R.id.dubbing).performClick(); // the dubbing tab
        // Idling lets the tab switch finish before each test clicks a story title.
        runner.idle();
    }

    @After
    public void tearDown() {
        SpeechEvaluator.setScore(null);
        server.stop();
    }

    @Test
    public void dubbedChapterIsPublishedToTheRankAndMyHomepage() throws Exception {
        runner.click("三只小猪");
        AccountSteps.closePrompts(runner);
        runner.click("P1");
        assertTrue(runner.current() instanceof DubbingChapterDetailActivity);
        // The rank shows two rows before this test publishes; the same list must show three
        // afterwards.
        assertEquals(2, ((ListView) runner.view("id/listview")).getAdapter().getCount());

        // The first goto_dubbing leads to the download prompts; only after the download succeeds
        // does the second tap open SingleDubbingActivity.
        runner.click("id/goto_dubbing");
        runner.click("立即下载");
        runner.click("继续下载");
        assertTrue(ShadowToast.showedToast("下载成功"));
        runner.click("id/goto_dubbing");
        assertTrue(runner.current() instanceof SingleDubbingActivity);
        // This first tap only answers the microphone permission, so dub can start recording at
        // once.
        runner.click("id/start_record"); // the microphone permission, allowed
        dub(0);
        // Tapping the second sentence's text selects it before its row is recorded.
        runner.click("Let me come in!");
        dub(1);

        runner.click("预览配音");
        assertTrue(runner.current() instanceof SingleDubbingPreviewActivity);
        runner.click("id/submit");
        assertTrue(runner.current() instanceof RewardActivity);
        // The last of u1001's stored dubbings is taken as the one just published; pageId dp2011
        // must match the chapter dubbed.
        List<JsonObject> mine = server.data().where("dubbings", "userId", "u1001");
        JsonObject published = mine.get(mine.size() - 1);
        assertEquals("dp2011", published.get("pageId").getAsString());
        // With every sentence evaluated at 90, the published score must come to at least 85.
        assertTrue(published.get("score").getAsInt() >= 85);
        // Fetching the stored video URL shows the server holds a non-empty file and not just a
        // record.
        try (InputStream video = new URL(published.get("video").getAsString()).openStream()) {
            assertTrue(video.readAllBytes().length > 0);
        }

        runner.click("id/share_close");
        assertTrue(runner.current() instanceof UserProductionDetailActivity);
        // At most four backs, stopping as soon as the chapter list shows; the loop itself does not
        // assert that the list was reached, but the P1 click below fails if it was not.
        for (int i = 0; i < 4 && !(runner.current() instanceof DubbingSelectChapterActivity); i++) {
            back(); // the production, the finished dubbing, the chapter
        }
        runner.click("P1");
        // There are now three rows: the two rank rows seen before plus the new production.
        assertEquals(3, ((ListView) runner.view("id/listview")).getAdapter().getCount());
        // Two backs leave the chapter list and return to the screen with the mydubbing button.
        back();
        back();
        runner.click("id/mydubbing");
        assertTrue(runner.current() instanceof UserHomepageActivity);
        // This is one production more than the 1 + 1 that DubbingSelectStoryTest sees.
        assertEquals(1 + 2, ((ListView) runner.view("id/listview")).getAdapter().getCount());
    }

    @Test
    public void unpaidCourseAsksForAnActivationCodeAndRefusesIt() {
        // dc201 is the only course marked paid, so this story's chapter must toast that it is not
        // activated and open ActivationActivity.
        runner.click("龟兔赛跑");
        AccountSteps.closePrompts(runner);
        runner.click("P1");
        assertTrue(ShadowToast.showedToast("课程未激活"));
        Activity activation = runner.current();
        assertTrue(activation instanceof ActivationActivity);
        // This fills the code field with an invalid code; the activation screen must stay the same
        // instance, not finishing, and toast that the code is invalid.
        runner.step("id/code=ABCD-1234");
        runner.click("id/activate");
        assertTrue(runner.current() == activation && !activation.isFinishing());
        assertTrue(ShadowToast.showedToast("激活码无效"));
    }

    /** Records the sentence of this row and waits for its grade. */
    private void dub(int row) {
        // The path id/listview#n/start_record addresses the record button inside the list's nth
        // row.
        runner.click("id/listview#" + row + "/start_record");
        // The loop polls up to ten idle passes until the row's score text appears; if it is still
        // empty after that, the A assertion fails.
        for (int i = 0; i < 10 && grade(row).isEmpty(); i++) {
            runner.idle();
        }
        assertEquals("A", grade(row));
    }

    private String grade(int row) {
        return ((TextView) runner.view("id/listview#" + row + "/score")).getText().toString();
    }

    private void back() {
        // Idling after back lets the previous screen resume before the next view lookup.
        runner.current().onBackPressed();
        runner.idle();
    }
}
