/*
 * Runs the app under Robolectric against a local ApiServer on the port taken from the
 * student.base_url system property. It signs in the seeded user 13800000001 and opens the school
 * show from the home's "more" entry. It then reads the school ranks, switches to the class ranks
 * and finally taps the cover. Each test gets a fresh server and runner, and tearDown stops the
 * server afterwards.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dubbing.UserProductionDetailActivity;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school show from the home: the cover and the school and class ranks; the cover opens its production. */
@RunWith(RobolectricTestRunner.class)
public class SchoolShowActivityTest {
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

    @Test
    public void ranksShowAndTheCoverOpensItsProduction() {
        Home.signIn(runner, "13800000001");
        runner.click("id/school_show_more");
        assertTrue(runner.current() instanceof SchoolShowActivity);
        List<String> school = AppRunner.texts(runner.current().getWindow().getDecorView());
        // Both pupils are on the school ranks, while the class tab keeps 小红 and leaves 小明 out, so
        // the two tabs must load different lists.
        assertTrue(school.toString(), school.contains("小红") && school.contains("小明"));
        runner.click("id/class_tab");
        // Only the class list view is read, so names left in other views of the window don't
        // count.
        List<String> inClass = AppRunner.texts(runner.current().findViewById(R.id.listview));
        assertTrue(inClass.toString(), !inClass.contains("小明") && inClass.contains("小红"));

        // The cover opens the production's detail, which must name the work 三只小猪.
        runner.click("id/cover_layout");
        assertTrue(runner.current() instanceof UserProductionDetailActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("三只小猪"));
    }
}
