package com.zendabex.student;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.zendabex.student.homepage.Home;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's home opens the React Native pages by their module names. */
@RunWith(RobolectricTestRunner.class)
public class RNActivityTest {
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
    public void teacherHomeOpensEachModule() {
        Home.signIn(runner, "13900000001");
        for (String[] button : new String[][] {{"id/set_homework", "SetHomework"}, {"id/check_homework", "CheckHomework"}, {"id/manage_class", "ManageClass"}}) {
            runner.click(button[0]);
            assertTrue(runner.current() instanceof RNActivity);
            assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains(button[1]));
            runner.click("id/back");
        }
    }
}
