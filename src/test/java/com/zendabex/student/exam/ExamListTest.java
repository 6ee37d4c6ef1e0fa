package com.zendabex.student.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dialog.FamilyAccountDialog;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exam list from the home's exam section: unfinished and finished exams, rows dated. */
@RunWith(RobolectricTestRunner.class)
public class ExamListTest {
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
    public void listsUnfinishedAndFinishedExamsUnderTheirDays() {
        home(runner);
        runner.click("id/exam_more");
        assertEquals(3, ((ListView) runner.current().findViewById(R.id.unfinished_listview)).getCount());
        assertEquals(Arrays.asList("今天", "Final Test"), AppRunner.texts(rowOf(runner, "Final Test")).subList(0, 2));
        row(runner, "Unit 1 Test");
        assertTrue(runner.current() instanceof ExamSummarizeActivity);
        runner.click("id/back");

        runner.click("已完成");
        String month = new SimpleDateFormat("yyyy/MM").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals(Arrays.asList(month, "Unit 4 Test"), AppRunner.texts(rowOf(runner, "Unit 4 Test")).subList(0, 2));
        assertEquals(5, ((ListView) runner.current().findViewById(R.id.listview)).getCount());
    }

    /** Signs the seeded pupil in from the launcher and closes the family-account prompt the home shows a new user. */
    public static void home(AppRunner runner) {
        runner.signIn("13800000001", "123456");
        runner.idle();
        if (runner.dialog() instanceof FamilyAccountDialog) {
            runner.click("id/close");
        }
    }

    /** Taps the row of the list shown that holds this text, as a user does. */
    public static void row(AppRunner runner, String text) {
        View v = rowOf(runner, text);
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        runner.idle();
    }

    /** The row of the list shown that holds this text, scrolling the list down to it as a user does. */
    public static View rowOf(AppRunner runner, String text) {
        View v = null;
        for (int next = 0; v == null; ) {
            try {
                v = runner.view(text);
            } catch (AssertionError e) {
                AdapterView<?> list = shownList(runner.current().getWindow().getDecorView());
                if (list == null || next >= list.getCount()) {
                    throw e;
                }
                list.setSelection(next);
                next = Math.max(next + 1, list.getLastVisiblePosition() + 1);
                runner.idle();
            }
        }
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static AdapterView<?> shownList(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> list = shownList(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
