/*
 * Opens DubbingSelectStoryActivity by an intent from the signed-in pupil's current screen, then
 * checks the story list, a story's chapter list and the my-dubbing homepage. Unlike the other
 * dubbing tests, no course is marked paid here.
 */
package com.zendabex.student.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story list the older home page's dubbing button opened (no screen of the app opens it now). */
@RunWith(RobolectricTestRunner.class)
public class DubbingSelectStoryTest {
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
    public void storiesOpenTheirChaptersAndMyProductions() {
        runner = Pupil.signedIn();
        // The activity is started from the current screen's context rather than reached by taps.
        runner.current().startActivity(new Intent(runner.current(), DubbingSelectStoryActivity.class));
        runner.idle();
        assertTrue(AppRunner.texts(runner.view("id/listview")).containsAll(List.of("三只小猪", "龟兔赛跑")));
        runner.click("三只小猪");
        AccountSteps.closePrompts(runner);
        assertTrue(runner.current() instanceof DubbingSelectChapterActivity);
        assertTrue(AppRunner.texts(runner.view("id/listview")).containsAll(List.of("P1", "P2")));
        // Back returns to the story list, where the mydubbing button is.
        runner.current().onBackPressed();
        runner.idle();
        runner.click("id/mydubbing");
        assertTrue(runner.current() instanceof UserHomepageActivity);
        // The first 1 is a fixed row and the second counts the pupil's productions.
        // DubbingShowTest expects 1 + 2 after publishing one more.
        assertEquals(1 + 1, ((ListView) runner.view("id/listview")).getAdapter().getCount());
    }
}
