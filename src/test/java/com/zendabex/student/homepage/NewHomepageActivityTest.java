/*
 * Walks the home's bottom tabs for seeded user 13800000001 and checks each tab's visible texts,
 * including ten toolbox entries on the mine tab. A second test, with a user who has no dubbing,
 * taps the home's link to dubbing. It checks that the link selects the dubbing tab on the same
 * activity instead of opening a new one. tab clicks a tab, closes a GuideDialog if one is up, and
 * returns every text in the window.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom tabs: course, dubbing, performance and mine each show their data; a link to a tab opens it on the same home. */
@RunWith(RobolectricTestRunner.class)
public class NewHomepageActivityTest {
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

    private List<String> tab(String id) {
        runner.click(id);
        // The guide is closed only when a GuideDialog is showing, so the helper also works for
        // tabs that show none.
        if (runner.dialog() instanceof GuideDialog) {
            runner.click("id/guide");
        }
        // Collects texts from the whole window rather than one fragment, so each check only needs
        // the text to appear somewhere on screen.
        return AppRunner.texts(runner.current().getWindow().getDecorView());
    }

    @Test
    public void eachTabShowsItsData() {
        Home.signIn(runner, "13800000001");
        List<String> course = tab("id/course");
        // The collected texts serve as the failure message, so a failing run shows what the tab
        // displayed.
        assertTrue(course.toString(), course.contains("启蒙故事") && course.contains("森林音乐会"));
        List<String> dubbing = tab("id/dubbing");
        assertTrue(dubbing.toString(), dubbing.contains("三只小猪"));
        List<String> performance = tab("id/performance");
        assertTrue(performance.toString(), performance.contains("小熊的一天 表演") && performance.contains("已有3个作品"));
        List<String> mine = tab("id/mine");
        assertTrue(mine.toString(), mine.contains("小明") && mine.contains("三年级一班"));
        // Each tool is checked on its own, with its name as the message, so a failure names the
        // missing entry.
        for (String tool : new String[] {"加油站", "错题本", "生词本", "每日微课", "我的配音", "我的表演", "我的课程", "学习周报", "我的荣誉", "装扮中心"}) {
            assertTrue(tool, mine.contains(tool));
        }
    }

    @Test
    public void gotoDubbingOpensTheDubbingTab() {
        Activity home = Home.signIn(runner, "13800000003"); // no dubbing yet
        runner.click("去配音");
        // assertSame shows that the link reused the home activity rather than starting another.
        assertSame(home, runner.current());
        assertTrue(((RadioButton) home.findViewById(R.id.dubbing)).isChecked());
    }
}
