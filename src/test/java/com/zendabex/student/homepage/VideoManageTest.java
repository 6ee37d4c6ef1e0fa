/*
 * Marks two courses paid for the seeded user on the server before sign-in, then starts
 * VideoManageActivity directly and downloads one package. The paid marks come first so that the
 * list loaded at start holds both packages. The download is checked by counting the files written
 * under the dubbing video cache, in a folder named by the package title and then the course id.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.utils.Constants;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download manager of the paid courses' packages (no screen of the app opens it now). */
@RunWith(RobolectricTestRunner.class)
public class VideoManageTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paidCoursePackageIsDownloaded() {
        ApiServer.setCoursePaid("13800000001", "c101");
        ApiServer.setCoursePaid("13800000001", "dc201");
        AppRunner runner = Pupil.signedIn();
        runner.current().startActivity(new Intent(runner.current(), VideoManageActivity.class));
        runner.idle();
        RecyclerView packages = (RecyclerView) runner.view("id/recyclerview");
        assertTrue(AppRunner.texts(packages).containsAll(List.of("小熊的一天", "三只小猪")));
        // Rows are found by their tag, the package title; the row's control button starts the
        // download, and the next click confirms it.
        packages.findViewWithTag("三只小猪").findViewById(R.id.control).performClick();
        runner.idle();
        runner.click("立即下载");
        File pack = new File(Constants.getDubbingVideoCacheDirPath(runner.current()) + "/三只小猪/dc201");
        // The package must unpack into five files; list() is null if the folder was never made,
        // which also fails the test.
        assertEquals(5, pack.list().length);
    }
}
