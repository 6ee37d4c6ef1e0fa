package com.zendabex.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import apiserver.ApiServer;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After-class practice of a course (nothing in the app starts it: opened with the extras it reads) and its score screens. */
@RunWith(RobolectricTestRunner.class)
public class PracticeAfterCourseTest {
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
        SpeechEvaluator.setScore(null);
    }

    /** Signs in as u1001 with course c101 paid, opens its practice and taps the practice at this place (0: recite, 1: pictures ...). */
    private void openPractice(int place) {
        ApiServer.setCoursePaid("13800000001", "c101");
        runner.signIn("13800000001", "123456");
        runner.idle();
        runner.click("id/close"); // the family account prompt the home shows once
        Intent intent = new Intent(runner.current(), PracticeAfterCourseActivity.class);
        intent.putExtra("courseId", "c101");
        intent.putExtra("lrc_en_url", server.baseUrl() + "/media/courses/c101.lrc");
        intent.putExtra("video_name_cn", "小熊的一天");
        intent.putExtra("video_name", "A Day of Bear");
        runner.current().startActivity(intent);
        runner.idle();
        assertTrue(runner.current() instanceof PracticeAfterCourseActivity);
        runner.click("id/gridview#" + place);
    }

    /** Completes on the score screen and checks the reward shows this score. */
    private void completeAndExpect(Class<?> scoreScreen, int score) {
        runner.idle();
        assertTrue(scoreScreen.isInstance(runner.current()));
        runner.click("id/complete");
        assertTrue(runner.current() instanceof RewardActivity);
        runner.idle();
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).toString(),
                AppRunner.texts(runner.current().getWindow().getDecorView()).contains("获得" + score + "分，" + (score >= 80 ? "你真棒！" : score >= 60 ? "再接再厉！" : "多多练习吧！")));
    }

    @Test
    public void trueOrFalseScoresByTriesAndRewardsOnlyTheFirstOfTheDay() {
        openPractice(3);
        assertTrue(runner.current() instanceof ExerciseJudgeActivity);
        runner.click("True");
        runner.click("True");
        runner.click("False");
        completeAndExpect(ExerciseJudgeScoreActivity.class, 66);

        runner.click("id/share_close");
        assertTrue(runner.current() instanceof PracticeAfterCourseActivity);
        runner.click("id/gridview#3");
        runner.click("True");
        runner.click("False");
        runner.idle();
        runner.click("id/complete");
        assertTrue(runner.current() instanceof PracticeAfterCourseActivity);
        assertEquals(1, runner.screens.stream().filter(a -> a instanceof RewardActivity).count());
    }

    @Test
    public void pictures() {
        openPractice(1);
        assertTrue(runner.current() instanceof ExercisePictureActivity);
        SpeechEvaluator.setScore(90f);
        runner.click("id/start_record");
        runner.click("id/start_record");
        runner.click("id/voiceview");
        runner.click("id/next");
        SpeechEvaluator.setScore(40f);
        runner.click("id/start_record");
        runner.click("id/voiceview");
        runner.click("完成练习");
        completeAndExpect(ExercisePictureScoreActivity.class, 65);
    }

    @Test
    public void matching() {
        openPractice(2);
        assertTrue(runner.current() instanceof ExerciseMatchActivity);
        runner.click("Bear goes to school.");
        runner.idle();
        runner.click("Bear goes to school.");
        runner.idle();
        runner.click("He meets a friend.");
        completeAndExpect(ExerciseMatchScoreActivity.class, 66);
    }

    @Test
    public void rewrite() {
        openPractice(4);
        assertTrue(runner.current() instanceof ExerciseRewriteActivity);
        for (String word : new String[]{"I", "eat", "breakfast", "."}) {
            runner.click(word);
        }
        runner.click("id/next");
        for (String word : new String[]{"meets", "He", "a", "friend", ".", "meets", "He", "a", "friend", ".", "He", "meets", "a", "friend", "."}) {
            runner.click(word);
        }
        runner.click("完成练习");
        completeAndExpect(ExerciseRewriteScoreActivity.class, 66);
    }
}
