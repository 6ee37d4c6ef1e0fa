/*
 * Opens each kind of message from the home's message button and checks the screen it leads to. It
 * then checks that reading them all hides the home's unread point and that delete removes one
 * item. open clicks a message by its title, checks the screen type and goes back, so each next
 * click starts from MessageActivity again.
 */
package com.zendabex.student.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dubbing.UserProductionDetailActivity;
import com.zendabex.student.exam.ExamSummarizeActivity;
import com.zendabex.student.homepage.ClassInfoActivity;
import com.zendabex.student.homepage.Home;
import com.zendabex.student.homework.HomeworkDetailActivity;
import com.zendabex.student.jsbridge.JsBridgeWebViewActivity;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages from the home's message button: the list, each kind opened to its screen and marked read, delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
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

    private void open(String title, Class<?> screen) {
        runner.click(title);
        // The title is the assert's message, so a failure names the message that opened the wrong
        // screen.
        assertTrue(title, screen.isInstance(runner.current()));
        runner.current().onBackPressed();
        runner.idle();
        assertTrue(runner.current() instanceof MessageActivity);
    }

    @Test
    public void eachMessageOpensItsScreenIsMarkedReadAndDeletes() {
        Home.signIn(runner, "13800000001");
        // The red point must be visible before any message is read; otherwise the GONE check later
        // would prove nothing.
        assertEquals(View.VISIBLE, runner.current().findViewById(R.id.red_point).getVisibility());
        runner.click("id/btnMessage");

        // newest first, as the list shows them
        open("新考试", ExamSummarizeActivity.class);
        open("春季英语朗读比赛", JsBridgeWebViewActivity.class);
        open("新作业", HomeworkDetailActivity.class);
        open("小红评论了你的配音", UserProductionDetailActivity.class);
        open("你已加入三年级一班", ClassInfoActivity.class);

        // every unread message is read now: the home's red point goes
        runner.current().onBackPressed();
        runner.idle();
        assertEquals(View.GONE, runner.current().findViewById(R.id.red_point).getVisibility());

        runner.click("id/btnMessage");
        ListView list = runner.current().findViewById(R.id.listview);
        // The count is taken before btn_delete is clicked, and the list is looked up again
        // afterwards because the view may have been replaced. The item removed is the newest
        // message, the one opened first above.
        int count = list.getAdapter().getCount();
        runner.click("id/btn_delete");
        list = runner.current().findViewById(R.id.listview);
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(AppRunner.texts(list).contains("新考试"));
    }
}
