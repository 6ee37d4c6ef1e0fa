/*
 * Opens exams in four states and checks what each shows. One not yet started only toasts. An open
 * one shows the summary with a start button. For one finished but ungraded, and one ended without
 * being taken, the status screen shows its title and description.
 */
package com.zendabex.student.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An exam's status as the code shows it: not yet started, open, finished awaiting grades, ended and not taken. */
@RunWith(RobolectricTestRunner.class)
public class ExamStatusTest {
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
    public void eachStatusShowsAsTheCodeShowsIt() {
        // Final Test is tapped from the home's exam section; it only toasts, so the runner stays
        // on the home page for exam_more.
        runner.click("Final Test");
        assertEquals("考试还未开始", ShadowToast.getTextOfLatestToast());

        runner.click("id/exam_more");
        runner.click("Unit 2 Test");
        assertTrue(runner.current() instanceof ExamSummarizeActivity);
        assertEquals("开始考试", text(R.id.goto_exam));
        runner.click("id/back");

        // The finished tab holds both the ungraded and the untaken exam; back returns to it
        // between the two.
        runner.click("已完成");
        runner.click("Unit 4 Test");
        assertEquals("完成考试", text(R.id.title));
        assertTrue(text(R.id.desc).startsWith("你已完成考试，试卷正在批改中"));
        runner.click("id/back");

        runner.click("Midterm Test");
        assertEquals("考试结束", text(R.id.title));
        assertTrue(text(R.id.desc).endsWith("您未参加考试，不能查看成绩"));
    }

    private String text(int id) {
        return ((TextView) runner.current().findViewById(id)).getText().toString();
    }
}
