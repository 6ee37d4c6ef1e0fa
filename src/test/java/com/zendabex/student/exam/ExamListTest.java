/*
 * Opens the exam list from the home's exam section and checks how rows carry day headers. In the
 * unfinished tab, the first row starts with the today header and a later exam of the same day has
 * none. In the finished tab, the first row starts with a year/month header. The expected counts
 * and titles come from the server's seeded exams.
 */
package com.zendabex.student.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;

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
        runner = Pupil.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsUnfinishedAndFinishedExamsUnderTheirDays() {
        runner.click("id/exam_more");
        ListView unfinished = runner.current().findViewById(R.id.unfinished_listview);
        // There are three unfinished exams; the first row's texts begin with the today header,
        // then Final Test.
        assertEquals(3, unfinished.getCount());
        assertEquals(Arrays.asList("今天", "Final Test"), AppRunner.texts(unfinished.getChildAt(0)).subList(0, 2));
        // the next exam of the same day shows no day of its own
        View row = runner.view("Unit 1 Test");
        // The loop climbs from the title's text view to the list's direct child, the whole row, so
        // all of its texts can be checked.
        while (row.getParent() != unfinished) {
            row = (View) row.getParent();
        }
        // The row's first text is the title itself, so this row carries no day header.
        assertEquals("Unit 1 Test", AppRunner.texts(row).get(0));
        runner.click("Unit 1 Test");
        assertTrue(runner.current() instanceof ExamSummarizeActivity);
        runner.click("id/back");

        runner.click("已完成");
        // The expected header is the year and month of two days ago, formatted as yyyy/MM; near a
        // month's start, this is the previous month.
        String month = new SimpleDateFormat("yyyy/MM").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        // Looking up Unit 4 Test first requires the finished tab to show it before the list is
        // read.
        runner.view("Unit 4 Test");
        ListView finished = runner.current().findViewById(R.id.listview);
        assertEquals(5, finished.getCount());
        assertEquals(Arrays.asList(month, "Unit 4 Test"), AppRunner.texts(finished.getChildAt(0)).subList(0, 2));
    }
}
