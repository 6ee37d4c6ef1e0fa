/*
 * Takes exam Unit 2 Test from start to submit, answering each question type once right and once
 * wrong. The speech recognizer's text and the evaluator's score are set before each recording.
 * Helpers act on ExamActivity's current fragment: begin leaves a type's intro page, choose taps a
 * list row, words taps word chips, and record drives the record button, including the first
 * microphone permission. After submitting, the test fetches the grade from the server with the
 * app's own session cookie, then checks the total and that the uploaded reading audio is
 * reachable.
 */
package com.zendabex.student.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.exam.fragment.ClozeFragment;
import com.zendabex.student.exam.fragment.ClozeReadFragment;
import com.zendabex.student.exam.fragment.ExamFragment;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Taking an exam of every question type, each answered right and wrong, then submitting it. */
@RunWith(RobolectricTestRunner.class)
public class TakeExamTest {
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
        // Both the evaluator's score and the recognized text are static, so they are reset after
        // each test.
        SpeechEvaluator.setScore(null);
        SpeechRecognizer.setRecognizedText(null);
    }

    @Test
    public void everyQuestionTypeAnsweredRightAndWrongIsSubmittedWithTheScoreOfTheRule() throws Exception {
        runner.click("id/exam_more");
        runner.click("Unit 2 Test");
        // The summary must state 13 questions before the exam starts.
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).contains("共13题"));
        runner.click("开始考试");

        // listen and choose a word: "next" before answering gets the code's toast
        begin();
        runner.click("id/next");
        assertEquals("先做完这道题，才能进入下一题哦", ShadowToast.getTextOfLatestToast());
        // Position 0 is chosen for both word questions; the scoring line below counts the first
        // right and the second wrong.
        choose(R.id.listview, 0);
        runner.click("id/next");
        choose(R.id.listview, 0);
        runner.click("id/next");
        // listen and choose a picture
        begin();
        choose(R.id.listview, 0);
        runner.click("id/next");
        choose(R.id.listview, 0);
        runner.click("id/next");
        // listen and answer: the answer said is recognized among the choices, then scored
        begin();
        SpeechRecognizer.setRecognizedText("Fine,"); // said only in part: not taken for the choice
        record(90);
        assertEquals("这个答案不在选项中哦，发音再清晰一些，重新试试看吧。", ShadowToast.getTextOfLatestToast());
        SpeechRecognizer.setRecognizedText("Fine, thank you.");
        // The full option text is taken as the answer and scored at 90.
        record(90);
        runner.click("id/next");
        SpeechRecognizer.setRecognizedText("Good morning."); // the other option: marked as chosen, and the exam goes on
        record(90);
        // White text marks the recognized option as the chosen one.
        assertEquals(Color.WHITE, ((TextView) runner.view("Good morning.")).getCurrentTextColor());
        runner.click("id/next");
        // read aloud
        begin();
        record(90);
        runner.click("id/next");
        // An evaluation of 40 gives this read-aloud question no points.
        record(40);
        runner.click("id/next");
        // grammatical choice, then read the sentence
        begin();
        choose(R.id.listview, 1);
        record(90);
        runner.click("id/next");
        choose(R.id.listview, 1);
        record(90);
        runner.click("id/next");
        // spell the sentence, then read it
        begin();
        // These words in sentence order build the right sentence; the second list starts with
        // forest, so that sentence comes out wrong.
        words("We", "like", "music", ".");
        record(90);
        runner.click("id/next");
        words("forest", "Birds", "sing", "in", "the", ".");
        record(90);
        runner.click("id/next");
        // cloze: a blank right, a blank wrong, then read the passage
        begin();
        // Each cloze blank takes one tapped word; after the two blanks, the page turns to
        // ClozeReadFragment for reading the passage.
        words("gets");
        runner.click("id/next");
        words("go");
        runner.click("id/next");
        assertTrue(page() instanceof ClozeReadFragment);
        record(90);
        runner.click("完成");
        runner.click("确认提交");

        assertTrue(runner.current() instanceof ExamStatusActivity);
        assertEquals("完成考试", ((TextView) runner.current().findViewById(R.id.title)).getText().toString());
        // word 2 + 0, picture 2 + 0, answer 2 + 1 + 0, read 2 + 0, choice 2 + 1 + 0, spell 2 + 2 + 0, cloze 1.5 + 5
        JSONObject graded = get("/v2/exam/grade/e15a2").getJSONObject("result");
        // 22.5 is the sum of the per-type points listed above: 2 + 2 + 3 + 2 + 3 + 4 + 6.5,
        // compared within 0.001.
        assertEquals(22.5, graded.getDouble("score"), 0.001);
        // Section index 3 is read aloud; its first question must carry an uploaded audio URL that
        // answers HTTP 200.
        JSONObject read = graded.getJSONArray("content").getJSONObject(3).getJSONArray("content").getJSONObject(0);
        assertTrue(read.getString("audio"), read.getString("audio").startsWith("http"));
        assertEquals(200, status(read.getString("audio")));
    }

    /** The question shown. */
    private ExamFragment page() {
        // currentFragment is read straight from the activity, so runner.current() must be the
        // ExamActivity.
        return ((ExamActivity) runner.current()).currentFragment;
    }

    private void tap(View v) {
        v.performClick();
        runner.idle();
    }

    /** Leaves the page that opens a question type. */
    private void begin() {
        // Each type's intro page has a transitionview whose image must be tapped before the
        // questions show.
        tap(page().getView().findViewById(R.id.transitionview).findViewById(R.id.image));
    }

    private void choose(int list, int position) {
        AbsListView l = page().getView().findViewById(list);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted; for example, position 1 with row 0 first visible is child 1.
        l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
        runner.idle();
    }

    /** Taps each word shown among the choices, in turn. */
    private void words(String... words) {
        for (String word : words) {
            // Cloze pages hold their words in choose_word, spelling pages in selectionwords. A
            // word with no matching chip is skipped without failing.
            ViewGroup choices = page().getView().findViewById(page() instanceof ClozeFragment ? R.id.choose_word : R.id.selectionwords);
            for (int i = 0; i < choices.getChildCount(); i++) {
                // Only the first matching chip is tapped per listed word, so a word needed twice
                // must be listed twice.
                if (word.equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                    tap(choices.getChildAt(i));
                    break;
                }
            }
        }
    }

    /** Records an answer the speech service scores so (tapping again once the first tap's permission is allowed); a tap stops it. */
    private void record(float score) {
        SpeechEvaluator.setScore(score);
        // Permission is checked before the tap: if it is not yet granted, the first tap only
        // brings the request, which is allowed, and a second tap starts recording.
        boolean asks = runner.current().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
        tap(page().getView().findViewById(R.id.start_record_ll));
        if (asks) {
            tap(page().getView().findViewById(R.id.start_record_ll));
        }
        View voice = page().getView().findViewById(R.id.voiceview);
        // A visible voiceview means recording is still running, so tapping it stops the recording
        // and the answer is evaluated.
        if (voice.getVisibility() == View.VISIBLE) {
            tap(voice);
        }
    }

    private JSONObject get(String path) throws Exception {
        // The cookie name and value are read from the app's config file, so the request is made in
        // the signed-in pupil's session.
        ConfigFileUtils config = ConfigFileUtils.getInstance(RuntimeEnvironment.getApplication(),
                Constants.getConfigPath(RuntimeEnvironment.getApplication()) + "/config");
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BaseUrl + path).openConnection();
        c.setRequestProperty("Cookie", config.getString("CookieName", "") + "=" + config.getString("Cookie", ""));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static int status(String url) throws Exception {
        // This returns the HTTP status of a plain request to the URL, sent without the session
        // cookie.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
