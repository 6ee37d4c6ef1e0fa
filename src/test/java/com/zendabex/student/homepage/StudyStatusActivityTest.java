/*
 * Signs in, then starts StudyStatusActivity straight from the home, passing the title and lessonId
 * extras that the analysis list would pass. It reads the texts of the whole window. The lesson
 * l1011 is expected to show two learned words and one new one, and its sentences tab must list
 * both seeded sentences.
 */
package com.zendabex.student.homepage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lesson's study status, opened as the course's analysis list opens it: its words and sentences, learned or not. */
@RunWith(RobolectricTestRunner.class)
public class StudyStatusActivityTest {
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
    public void showsLearnedAndNewWordsAndSentences() {
        Activity home = Home.signIn(runner, "13800000001");
        home.startActivity(new Intent(home, StudyStatusActivity.class).putExtra("title", "课时1 1").putExtra("lessonId", "l1011"));
        // Waits on the runner so the started activity is on top before its texts are read.
        runner.idle();
        List<String> words = AppRunner.texts(runner.current().getWindow().getDecorView());
        // The headings' counts go with the words: bear among the learned ones, breakfast among the
        // new.
        assertTrue(words.toString(), words.contains("掌握词汇（2）") && words.contains("bear") && words.contains("未学词汇（1）") && words.contains("breakfast"));

        runner.click("id/sentences");
        List<String> sentences = AppRunner.texts(runner.current().getWindow().getDecorView());
        assertTrue(sentences.toString(), sentences.contains("Good morning, Bear.") && sentences.contains("I eat breakfast."));
    }
}
