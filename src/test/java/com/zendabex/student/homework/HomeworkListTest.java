package com.zendabex.student.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homepage.HistoryHomeworkActivity;
import com.zendabex.student.homepage.bean.Homework;
import com.zendabex.student.message.bean.TaskBean;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My homework: unfinished and finished lists, a finished homework's detail, and the history tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String taskBlockIds(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            ids.append(item instanceof Homework ? ((Homework) item).getAction().getTaskBlockId()
                    : ((TaskBean.TaskResult) item).getAction().getTaskBlockId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void listsDetailAndHistoryShowTheHomeworkByItsState() {
        AppRunner runner = Pupil.signedIn();
        runner.click("id/homework_more");
        assertEquals("hw14a1 hw1", taskBlockIds(runner.current().findViewById(R.id.unfinished_listview)));

        runner.click("id/finished_homework");
        ListView finished = runner.current().findViewById(R.id.listview);
        assertEquals("hw14a3", taskBlockIds(finished));
        finished.performItemClick(finished.getChildAt(0), 0, 0);
        runner.idle();
        assertTrue(runner.current() instanceof HomeworkDetailActivity);
        List<String> detail = AppRunner.texts(runner.current().getWindow().getDecorView());
        // score, teacher and comment as text, my rank among the classmates who finished, the task's page score
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("86", "王老师", "读得很流利，继续加油！", "2", "小红", "小明", "Page 2", "86分")));

        runner.current().finish();
        runner.idle();
        runner.click("id/history");
        assertTrue(runner.current() instanceof HistoryHomeworkActivity);
        // archived: the unfinished tab leaves out what the pupil finished, the finished tab holds it
        assertEquals("hw14a2", taskBlockIds(runner.current().findViewById(R.id.unfinished_listview)));
        runner.click("id/finished_homework");
        assertEquals("hw2", taskBlockIds(runner.current().findViewById(R.id.listview)));
    }
}
