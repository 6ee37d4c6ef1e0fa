/*
 * Opens the level-up screen by intent, with a level extra of 4, from a signed-in home. It shares
 * to WEIXIN through stubbed share statics: UMShareAPI.setInstalled marks the target as installed,
 * and ShareAction.setBoardChoice picks it from the share board. The server must then hold one
 * upgrade share for u1001, and the first-share award toast must show. tearDown resets both
 * statics, since they would otherwise carry into later tests.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import apiserver.ApiServer;

import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zendabex.student.AppRunner;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The level-up screen (nothing in the app opens it: opened with the level it reads): its share asks the server for a page and shows the share's award. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpActivityTest {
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
        // Resets the installed flag and the board choice set during the test.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
        ShareAction.setBoardChoice(null);
    }

    @Test
    public void sharedToWeChatItShowsTheAward() {
        Activity home = Home.signIn(runner, "13800000001");
        home.startActivity(new Intent(home, LevelUpActivity.class).putExtra("level", 4));
        // Lets the started screen come up before it is checked and before the share stubs are set.
        runner.idle();
        assertTrue(runner.current() instanceof LevelUpActivity);
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        // A preset board choice makes the share pick WEIXIN without a tap on the board.
        ShareAction.setBoardChoice(SHARE_MEDIA.WEIXIN);
        runner.click("id/share");
        List<JsonObject> shares = server.data().where("shares", "userId", "u1001");
        // Exactly one share row for the user means one share request reached the server.
        assertEquals(1, shares.size());
        assertEquals("upgrade", shares.get(0).get("type").getAsString());
        assertEquals("今日首次分享成功！获得5金币奖励", ShadowToast.getTextOfLatestToast());
    }
}
