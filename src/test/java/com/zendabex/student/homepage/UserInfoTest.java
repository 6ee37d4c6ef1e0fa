/*
 * Signs in, goes to the "me" tab and opens user info from its avatar, then checks the seeded
 * profile in the form. It edits the nickname and gender and commits, which returns to the home.
 * The form is then opened again, and the second look checks that the edited fields hold the new
 * values while birthday and area come back unchanged.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.login.AccountSteps;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** User info: the profile loads into the form; an edit is stored, shown on "me" and loads back. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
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

    /**
     * Text of a TextView on the current screen, trimmed so that leading or trailing spaces don't
     * fail the equals checks.
     */
    private String shown(int id) {
        return ((TextView) runner.current().findViewById(id)).getText().toString().trim();
    }

    /**
     * Gender has no text to read, so female counts as chosen when its selected mark is visible.
     */
    private boolean female() {
        return runner.current().findViewById(R.id.female_selected).getVisibility() == View.VISIBLE;
    }

    /** Taps the avatar on "me" (the home page's lists have avatars of their own). */
    private void tapMyAvatar() {
        ((NewHomepageActivity) runner.current()).getSupportFragmentManager().findFragmentByTag("mine")
                .getView().findViewById(R.id.avatar).performClick();
        // Idling lets the click's new activity start before the caller checks it.
        runner.idle();
    }

    @Test
    public void profileLoadsAndAnEditIsStoredAndShown() {
        runner.signIn("13800000001", "123456");
        AccountSteps.closePrompts(runner);
        runner.click("id/mine");
        // Prompts can come up on the home and again after switching to the "me" tab, so they are
        // closed both times.
        AccountSteps.closePrompts(runner);
        tapMyAvatar();
        assertTrue(runner.current() instanceof UserInfoActivity);
        assertEquals("小明", shown(R.id.nickname));
        assertEquals("王小明", shown(R.id.real_name));
        // The birthday shows with spaced dashes, e.g. 2015 - 03 - 02, so the expected text must
        // match that format.
        assertEquals("2015 - 03 - 02", shown(R.id.birthday));
        assertEquals("北京市 海淀区", shown(R.id.area));
        // The seeded user starts as not female, so the check at the end shows that the edit
        // changed it.
        assertTrue(!female());

        runner.step("id/nickname=明明");
        runner.click("id/female");
        // Commit stores the edit and goes back to the home, where the toast and the new nickname
        // must both show.
        runner.click("id/commit");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof NewHomepageActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("明明"));

        // Reopening the form loads the profile again, so what shows now is what was stored.
        tapMyAvatar();
        assertEquals("明明", shown(R.id.nickname));
        assertEquals("2015 - 03 - 02", shown(R.id.birthday));
        assertEquals("北京市 海淀区", shown(R.id.area));
        assertTrue(female());
    }
}
