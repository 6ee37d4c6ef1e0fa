package com.zendabex.student;

import apiserver.ApiServer;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the stand-in API server and the app from its launcher; prints each
 * screen. `-Dstart.clicks=a,b` takes those steps in turn, as a user would (see AppRunner.step).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ApiServer server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        try {
            AppRunner runner = new AppRunner(System.out);
            runner.launch();
            // An unset property splits into one empty string, and ",," gives empty steps. Both are
            // skipped below.
            for (String text : System.getProperty("start.clicks", "").split(",")) {
                if (!text.isEmpty()) {
                    runner.step(text);
                }
            }
        } finally {
            // The server is stopped even when a step fails, which frees its port for the next run.
            server.stop();
        }
    }
}
