/*
 * For each exercise type, a test signs in with phone 13800000001, opens the homework of that type,
 * taps the answers and submits. It then expects the reward screen's line with a given score.
 * answerHomework must run first and leaves the runner on the exercise screen. submitAndExpect then
 * idles onto the submit screen and checks the text. Tests that record set SpeechEvaluator scores
 * themselves, and tearDown resets them to null.
 */
package com.zendabex.student.task;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each exercise type from a homework that holds it: answers, submit, reward with the score the server stored. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkExerciseTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        // A fresh runner is made for each test; signing in happens in answerHomework, not here.
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset after every test, including those that never set a score, so no fixed score leaks
        // into the next test.
        SpeechEvaluator.setScore(null);
    }

    /** Signs in as u1001, opens the homework of this type from the homework list and starts answering. */
    private void answerHomework(String typeName) {
        runner.signIn("13800000001", "123456");
        runner.idle();
        runner.click("id/close"); // the family account prompt the home shows once
        runner.click("id/homework_more");
        runner.click(typeName);
        // Pressing the answer button opens the exercise screen that each test then checks.
        runner.click("答题");
    }

    /** Submits on HomeworkSubmitActivity and checks the score the reward screen shows from the server's answer. */
    private void submitAndExpect(int score) {
        runner.idle();
        assertTrue(runner.current() instanceof HomeworkSubmitActivity);
        runner.click("提交作业");
        assertTrue(runner.current() instanceof RewardActivity);
        runner.idle();
        // The screen's texts are passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).toString(),
                AppRunner.texts(runner.current().getWindow().getDecorView()).contains("获得" + score + "分，" + (score >= 80 ? "你真棒！" : score >= 60 ? "再接再厉！" : "多多练习吧！")));
    }

    @Test
    public void trueOrFalse() {
        answerHomework("判断对错");
        assertTrue(runner.current() instanceof ExerciseJudgeActivity);
        runner.click("True");
        runner.click("True");
        runner.click("False");
        submitAndExpect(66);
    }

    @Test
    public void dialogue() {
        answerHomework("日常用语");
        assertTrue(runner.current() instanceof ExerciseDailyActivity);
        runner.click("Good morning!");
        runner.click("He eats breakfast.");
        runner.click("He goes to school.");
        submitAndExpect(66);
    }

    @Test
    public void listenAndFind() {
        answerHomework("听句找图");
        assertTrue(runner.current() instanceof ExerciseListenAndFindActivity);
        runner.click("id/gridview#0");
        runner.click("id/gridview#0");
        runner.click("id/gridview#1");
        submitAndExpect(66);
    }

    @Test
    public void matching() {
        answerHomework("看图找句");
        assertTrue(runner.current() instanceof ExerciseMatchActivity);
        runner.click("Bear goes to school.");
        runner.idle();
        // The idle between the two taps lets the first one take effect before the same sentence is
        // tapped again.
        runner.click("Bear goes to school.");
        runner.idle();
        runner.click("He meets a friend.");
        submitAndExpect(66);
    }

    @Test
    public void rewrite() {
        answerHomework("听写句子");
        assertTrue(runner.current() instanceof ExerciseRewriteActivity);
        for (String word : new String[]{"I", "eat", "breakfast", "."}) {
            runner.click(word);
        }
        runner.click("id/next");
        // a wrong order, taken back, then the sentence
        for (String word : new String[]{"meets", "He", "a", "friend", ".", "meets", "He", "a", "friend", ".", "He", "meets", "a", "friend", "."}) {
            runner.click(word);
        }
        runner.click("提交");
        submitAndExpect(66);
    }

    @Test
    public void spellWords() {
        answerHomework("随机拼词");
        assertTrue(runner.current() instanceof ExerciseSpellWordsActivity);
        runner.click("id/root");
        for (String letter : "bear".split("")) {
            runner.click(letter);
        }
        runner.click("id/next");
        // The letters are first tapped in reverse order, then in order.
        for (String letter : "dneirf".split("")) {
            runner.click(letter);
        }
        for (String letter : "friend".split("")) {
            runner.click(letter);
        }
        runner.click("提交");
        submitAndExpect(66);
    }

    @Test
    public void pictures() {
        answerHomework("看图学词");
        assertTrue(runner.current() instanceof ExercisePictureActivity);
        SpeechEvaluator.setScore(90f);
        runner.click("id/start_record");
        // The first word records with two start taps and the second with one; the scores set
        // before each are 90, then 40.
        runner.click("id/start_record");
        runner.click("id/voiceview");
        runner.click("id/next");
        SpeechEvaluator.setScore(40f);
        runner.click("id/start_record");
        runner.click("id/voiceview");
        runner.click("提交");
        // 65 is the mean of the two recordings' scores: (90 + 40) / 2.
        submitAndExpect(65);
    }
}
