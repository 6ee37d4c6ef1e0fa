/*
 * Each test starts a local ApiServer and stops it afterwards. One test turns on the eye-care
 * switch in settings with overlay drawing allowed. It then expects a TextView window that shows a
 * time as two digits, a colon and two digits. The other test binds the download service directly
 * and checks its queue when the same URL is added twice.
 */
package com.zendabex.student.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.network.OnProgressRequestListener;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The eye-care timer label the settings switch on (FloatService), and the download queue service nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private ApiServer server;

    @Before
    public void setUp() {
        // The port is read from the student.base_url system property, so the server listens where
        // the app sends its requests.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eyeCareSwitchShowsTheTimerLabel() {
        AppRunner runner = Pupil.signedIn();
        AccountSteps.openSettings(runner);
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app to draw over others
        runner.click("id/huyan_switch");
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        TextView label = null;
        // Scans every view added through the shadowed window manager; label keeps the last
        // TextView found.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window instanceof TextView) {
                label = (TextView) window;
            }
        }
        // For example, 20:00 matches, while 5:00 does not.
        assertTrue(label.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void downloadQueueKeepsEachCourseOnce() {
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        VideoDownloadService.DownloadBinder queue = (VideoDownloadService.DownloadBinder) service.onBind(new Intent());
        String url = server.baseUrl() + "/media/packages/dc201.zip";
        queue.addTask(url, "dc201.zip", null);
        // Adding the same URL twice yields one task, so a repeated add is not queued again.
        queue.addTask(url, "dc201.zip", null);
        assertEquals(1, queue.tasks.size());
        // Removal takes the URL alone and empties the queue.
        queue.removeTask(url);
        assertEquals(0, queue.tasks.size());
    }
}
