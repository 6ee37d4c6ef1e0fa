/*
 * End-to-end Robolectric tests of two course-video screens against the ApiServer stub. setUp
 * starts the server on the port of the student.base_url system property, marks c101 paid for one
 * user, and takes the runner from Pupil.signedIn. Each test starts its activity with Intent
 * extras, idles, and closes prompts before checking views. The server is stopped after each test,
 * which also clears the paid marks.
 */
package com.zendabex.student.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.task.ChapterSelectionActivity;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Course videos that no screen of the app opens any more: a collection's course list, and a watched video again with its subtitles. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        // The port is taken from the same base URL property, so the app's requests reach this
        // server.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        // Called after start, so the running server applies it at once. ApiServer also keeps the
        // mark for servers started later, until stop.
        ApiServer.setCoursePaid("13800000001", "c101");
        runner = Pupil.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectionListsItsCoursesAndOpensOne() {
        // The collection id col1 and level 0 are passed as extras.
        runner.current().startActivity(new Intent(runner.current(), VideoListActivity.class)
                .putExtra("collectionId", "col1").putExtra("collectionLevel", 0));
        runner.idle();
        AccountSteps.closePrompts(runner);
        // Two courses are expected for col1, and clicking the one titled 小熊的一天 should open
        // ChapterSelectionActivity.
        assertEquals(2, ((RecyclerView) runner.view("id/recyclerview")).getAdapter().getItemCount());
        runner.click("小熊的一天");
        assertTrue(runner.current() instanceof ChapterSelectionActivity);
    }

    @Test
    public void watchedVideoPlaysAgainWithItsEnglishSubtitles() {
        // as the watch history (HistoryDialog) opens a video
        runner.current().startActivity(new Intent(runner.current(), VideoActivity.class)
                .putExtra("videoPath", server.baseUrl() + "/media/courses/c101.mp4")
                .putExtra("lrcPath", server.baseUrl() + "/media/courses/c101.lrc")
                .putExtra("video_name", "A Day of Bear").putExtra("video_name_cn", "小熊的一天")
                .putExtra("courseId", "c101").putExtra("imageUrl", server.baseUrl() + "/media/courses/c101.png")
                .putExtra("playTime", 0L).putExtra("isHistory", true));
        runner.idle();
        AccountSteps.closePrompts(runner);
        // After id/subtitle_en is clicked, id/subtitle is expected to show the English line "Good
        // morning, Bear." once surrounding whitespace is trimmed.
        runner.click("id/subtitle_en");
        assertEquals("Good morning, Bear.", ((TextView) runner.view("id/subtitle")).getText().toString().trim());
    }
}
