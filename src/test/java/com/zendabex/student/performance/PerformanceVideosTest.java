/*
 * Signs in through Pupil.signedIn and opens the performance tab. It then walks the demos, a
 * course's top three, a video detail, a classmate's list and the user's own works, going back
 * after each. assertPlays compares each VideoView with a URL built from server.baseUrl(), so the
 * screen must have set that exact string. The runner is assigned in the test rather than in setUp
 * because Pupil.signedIn returns it.
 */
package com.zendabex.student.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Performance videos from the performance tab: demos, a course's top three, a video, a classmate's and my own videos. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceVideosTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void performanceTabOpensDemosCoursesVideosAndPeople() {
        runner = Pupil.signedIn();
        // The tab button is found inside radio_group and clicked directly; idle then lets the
        // tab's list load before its texts are read.
        runner.view("id/radio_group").findViewById(R.id.performance).performClick(); // the performance tab
        runner.idle();
        assertTrue(AppRunner.texts(runner.view("id/recyclerView")).containsAll(List.of("小熊的一天 表演", "森林音乐会 表演")));

        runner.click("id/coverView");
        assertTrue(runner.current() instanceof PerformanceDemosActivity);
        assertEquals("表演示范：小熊的一天", text());
        assertPlays(server.baseUrl() + "/media/perf/demo1.mp4");
        back();

        // Opens the first course in the tab's list, whose ranking screen is checked next.
        runner.click("id/recyclerView#0/courseTitleView");
        assertTrue(runner.current() instanceof PerformanceCourseActivity);
        assertTrue(AppRunner.texts(runner.view("id/recyclerview")).containsAll(List.of("NO.1", "小红", "8", "NO.3", "小美")));
        runner.click("NO.1");
        assertTrue(runner.current() instanceof PerformanceVideoDetailActivity);
        assertPlays(server.baseUrl() + "/media/perf/pv1.mp4");
        back();
        runner.click("小美");
        assertTrue(runner.current() instanceof PersonalVideoListActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).containsAll(List.of("小美的表演", "2")));
        // The first back leaves the classmate's list and the second leaves the course ranking,
        // returning to the tab for btnMyWorks.
        back();
        back();

        runner.click("id/btnMyWorks");
        assertTrue(runner.current() instanceof PerformanceVideoListActivity);
        // The count comes from the adapter rather than from visible texts, so items off screen
        // count too.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) runner.view("id/recyclerview")).getAdapter().getItemCount());
    }

    private String text() {
        return ((android.widget.TextView) runner.view("id/title")).getText().toString();
    }

    private void assertPlays(String url) {
        ShadowVideoView video = shadowOf((VideoView) runner.view("id/videoview"));
        assertEquals(url, video.getVideoURIString());
        // ShadowVideoView records the URI and the last state the app set; START means start() was
        // called.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    private void back() {
        runner.current().onBackPressed();
        runner.idle();
    }
}
