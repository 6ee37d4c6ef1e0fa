/*
 * Robolectric tests that start a local API server for each test, sign a pupil in and open the
 * first production of a chapter rank. They then check playback, paid and free likes, comments,
 * replies, deletion and the author's homepage. Each check looks at both the screens and the data
 * the server has stored. openClassmateProduction creates the runner, so every test calls it before
 * text, user, send or window. send and window reach the comment bar and popup menus through
 * Robolectric's shadow WindowManager, because those are extra windows outside the activity's own
 * view tree.
 */
package com.zendabex.student.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.gson.JsonObject;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.dialog.LikePayAlertDialog;
import com.zendabex.student.ui.SingleDubbingVideoView;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A production from the chapter rank: plays, likes twice (the second for coins), comments, replies, its author's homepage. */
@RunWith(RobolectricTestRunner.class)
public class ProductionTest {
    private ApiServer server;
    /**
     * Null until openClassmateProduction runs; every helper below uses it.
     */
    private AppRunner runner;

    @Before
    public void setUp() {
        // The server listens on the port of the student.base_url system property, so requests
        // aimed at that URL land here.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void classmateProductionIsLikedCommentedAndRepliedTo() {
        openClassmateProduction("13800000001");
        SingleDubbingVideoView video = (SingleDubbingVideoView) runner.view("id/dubbing_videoview");
        assertTrue(video.getCurrentUri().toString().endsWith("/media/dubbing/d1.mp4"));
        assertEquals("已有13次播放", text("id/look_num"));

        // The first like is free and raises the count from 3 to 4. The second opens the pay
        // dialog, and confirming raises it to 5.
        runner.click("id/praise_ll");
        assertEquals("4", text("id/praise_num"));
        runner.click("id/praise_ll");
        assertTrue(runner.dialog() instanceof LikePayAlertDialog);
        runner.click("id/confirm");
        assertEquals("5", text("id/praise_num"));
        // Coin balances are read back from the server's users data after the paid like: 110 for
        // u1001 and 40 for u1002.
        assertEquals(110, user("u1001").get("coin").getAsInt());
        assertEquals(40, user("u1002").get("coin").getAsInt());

        runner.click("id/edit_comment");
        // An empty comment is refused with a toast, so the count that follows is still the one
        // real comment.
        send("");
        assertTrue(ShadowToast.showedToast("评论内容不能为空"));
        send("配得真好！");
        assertEquals("(1)", text("id/comment_num"));
        ListView comments = (ListView) runner.view("id/recently_listview");
        assertEquals(1, comments.getAdapter().getCount());
        // Replies through row 0's comment button. The stored reply's rootCommentId must equal the
        // first comment's commentId.
        runner.click("id/recently_listview#0/comment");
        send("谢谢你");
        List<JsonObject> stored = server.data().where("comments", "dubbingId", "d1");
        assertEquals(2, stored.size());
        assertEquals(stored.get(0).get("commentId").getAsString(), stored.get(1).get("rootCommentId").getAsString());

        // Opens the reply thread by tapping its "共1条回复" label.
        runner.click("共1条回复");
        assertTrue(runner.current() instanceof DubbingCommentActivity);
        assertTrue(AppRunner.texts(runner.view("id/listview")).contains("谢谢你"));
        // a second reply; the delete menu opened on the first reply, then on the second: the second is the one deleted
        send("再见");
        // Row order in the thread isn't fixed, so bye is 0 when row 0 shows "再见" and 1 otherwise.
        // For example, with bye = 0 the menu opens on row 1 first and then on row 0.
        int bye = AppRunner.texts(((ListView) runner.view("id/listview")).getChildAt(0)).contains("再见") ? 0 : 1;
        runner.click("id/listview#" + (1 - bye) + "/menu");
        runner.click("id/listview#" + bye + "/menu");
        // The delete item sits in a popup window, so it is found through window() and not
        // runner.view.
        window(R.id.delete).findViewById(R.id.delete).performClick();
        runner.idle();
        runner.click("id/comfirm");
        stored = server.data().where("comments", "dubbingId", "d1");
        // Two comments are still stored and the second is "谢谢你", so "再见" is the reply that was
        // removed.
        assertEquals(2, stored.size());
        assertEquals("谢谢你", stored.get(1).get("content").getAsString());
        runner.current().onBackPressed();
        runner.idle();
        runner.click("id/avatar");
        assertTrue(runner.current() instanceof UserHomepageActivity);
        assertTrue(AppRunner.texts(runner.view("id/listview")).contains("小红"));
    }

    @Test
    public void secondLikeWithTooFewCoinsSaysSo() {
        openClassmateProduction("13800000003"); // no coins, liked it once already
        runner.click("id/praise_ll");
        assertTrue(runner.dialog() instanceof LikePayAlertDialog);
        runner.click("id/confirm");
        // A coin shortage must show its own toast, not the generic configuration error, and leave
        // the count at 3.
        assertTrue(ShadowToast.showedToast("可币不足"));
        assertFalse(ShadowToast.showedToast("配置错误，请稍后再试"));
        assertEquals("3", text("id/praise_num"));
    }

    /** This pupil, with the story paid, from the dubbing tab to the first of its first chapter's rank. */
    private void openClassmateProduction(String mobile) {
        // The course is marked paid on the server before the runner is created and the pupil signs
        // in.
        ApiServer.setCoursePaid(mobile, "dc201");
        runner = new AppRunner(System.out);
        Pupil.signIn(runner, mobile);
        runner.view("id/radio_group").findViewById(R.id.dubbing).performClick(); // the dubbing tab
        runner.idle();
        runner.click("三只小猪");
        AccountSteps.closePrompts(runner);
        runner.click("P1");
        // Row 0 of the rank list is the production the tests inspect.
        runner.click("id/listview#0");
        assertTrue(runner.current() instanceof UserProductionDetailActivity);
    }

    private String text(String id) {
        return ((TextView) runner.view(id)).getText().toString();
    }

    private JsonObject user(String userId) {
        // get(0) throws if no stored user has this userId.
        return server.data().where("users", "userId", userId).get(0);
    }

    /** Types into the comment bar the screen shows over its window and taps send. */
    private void send(String comment) {
        View bar = window(R.id.send_comment);
        ((EditText) bar.findViewById(R.id.content)).setText(comment);
        bar.findViewById(R.id.send_comment).performClick();
        runner.idle();
    }

    /** The last window the screen shows over its own (the comment bar, a popup menu) that holds this view. */
    private View window(int id) {
        // Walks every view the shadow window manager holds and keeps the last one containing the
        // id, so the newest matching window wins. It returns null when none matches, and the
        // caller's findViewById then throws.
        WindowManager wm = (WindowManager) runner.current().getSystemService(Context.WINDOW_SERVICE);
        View found = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window.findViewById(id) != null) {
                found = window;
            }
        }
        return found;
    }
}
