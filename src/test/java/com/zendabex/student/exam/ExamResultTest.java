/*
 * Checks a graded exam's result screens, and the scoring of an exam that ended with answers kept
 * only on the device. The second test writes an answer file into the app's exam cache path before
 * opening the exam. That makes the summary offer to submit the file, and the overview then shows
 * the score computed from those cached answers.
 */
package com.zendabex.student.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.FileUtils;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Results: the overview (score, the teacher's comment, the questions marked down), each question's result, the summary. */
@RunWith(RobolectricTestRunner.class)
public class ExamResultTest {
    /**
     * The application context resolves the same cache path the app reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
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
    public void gradedExamShowsScoreCommentAndTheQuestionsMarkedDown() {
        runner.click("id/exam_more");
        runner.click("已完成");
        runner.click("Unit 3 Test");
        assertTrue(runner.current() instanceof ExamResultOverviewActivity);
        // Unit 3 Test is graded at 6 with a teacher's comment. Its list shows four lines, two of
        // them naming a section with one question marked down.
        assertEquals("6", text(R.id.score));
        assertEquals("听力还要多练习", text(R.id.comment));
        List<String> shown = AppRunner.texts(runner.current().findViewById(R.id.listview));
        assertTrue(shown.toString(), shown.contains("听音选词：你有1道题被扣分") && shown.contains("语法选择：你有1道题被扣分"));
        assertEquals(4, shown.size());

        // This opens the per-question results on the second of two listen-and-choose questions;
        // the previous button steps back to the first.
        runner.click("去看看");
        assertTrue(runner.current() instanceof ExamResultActivity);
        assertEquals("听音选词", text(R.id.title));
        assertEquals("2 / 2", text(R.id.index));
        runner.click("上一题");
        assertEquals("1 / 2", text(R.id.index));
    }

    /**
     * The file name joins u1001 and e15a6. In the cached answers, the first word's chose equals
     * its rightAnswerIndex and carries cs 2.0, the second word has no choice, and the read
     * sentence carries es 1.
     */
    @Test
    public void answersKeptWhenTheExamEndedAreSubmittedFromTheSummaryWithTheScoreOfTheRule() {
        // before the exam ended the pupil answered a word right and read the sentence passably on this device; the app kept them
        FileUtils.stringSaveFile("{\"result\": ["
                + "{\"typeCn\": \"听音选词\", \"content\": ["
                + "{\"question\": \"bear\", \"answers\": [\"bear\", \"drum\"], \"rightAnswerIndex\": 1, \"chose\": 1, \"cs\": 2.0, \"isFinished\": true},"
                + "{\"question\": \"school\", \"answers\": [\"music\", \"school\"], \"rightAnswerIndex\": 2}]},"
                + "{\"typeCn\": \"朗读句子\", \"content\": [{\"question\": \"We like music.\", \"answers\": [], \"es\": 1, \"isFinished\": true}]}]}",
                Constants.getExamCachePath(app) + "/u1001e15a6.json");
        runner.click("id/exam_more");
        runner.click("已完成");
        runner.click("Unit 5 Test");
        assertTrue(runner.current() instanceof ExamSummarizeActivity);
        // Unit 5 Test's summary says the pupil did not finish and offers to submit the kept
        // answers.
        assertEquals("你未完成考试", text(R.id.text));
        runner.click("提交考试");

        assertTrue(runner.current() instanceof ExamResultOverviewActivity);
        // word 2 + 0, read 1
        assertEquals("3", text(R.id.score));
        List<String> shown = AppRunner.texts(runner.current().findViewById(R.id.listview));
        // The unanswered word and the sentence read with es 1 must each be listed as one question
        // marked down.
        assertTrue(shown.toString(), shown.contains("听音选词：你有1道题被扣分") && shown.contains("朗读句子：你有1道题被扣分"));
    }

    private String text(int id) {
        return ((TextView) runner.current().findViewById(id)).getText().toString();
    }
}
