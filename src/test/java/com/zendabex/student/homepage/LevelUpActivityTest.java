package com.zendabex.student.homepage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level-up screen (nothing in the app opens it), with the level it reads: shows it, closes. */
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
    }

    @Test
    public void showsTheNewLevelAndCloses() {
        Activity home = Home.signIn(runner, "13800000001");
        home.startActivity(new Intent(home, LevelUpActivity.class).putExtra("level", 4));
        runner.idle();
        assertTrue(runner.current() instanceof LevelUpActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("Lv. 4"));
        runner.click("id/close");
        assertTrue(runner.current() instanceof NewHomepageActivity);
    }
}
