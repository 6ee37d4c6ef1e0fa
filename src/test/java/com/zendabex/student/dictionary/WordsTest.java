/*
 * Drives a signed-in pupil through the app under Robolectric against an ApiServer started on the
 * port of the student.base_url property, and checks both the screens and the server's stored data.
 * setUp marks course dc201 paid for the account before signing in, so the dubbing story opens
 * without activation. tearDown clears the evaluator's fixed score and stops the server. The
 * glossary helper reads user u1001's glossary array straight from the server data, so assertions
 * see what the app actually sent rather than what it shows.
 */
package com.zendabex.student.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dialog.DictionaryDialog;
import com.zendabex.student.dubbing.SingleDubbingActivity;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.login.AccountSteps;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Words: the glossary from the Mine tab, and a word tapped in a text looked up, scored and added to the glossary. */
@RunWith(RobolectricTestRunner.class)
public class WordsTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        // The paid mark is set before signing in, so the course already counts as paid when the
        // pupil's first screens load.
        ApiServer.setCoursePaid("13800000001", "dc201"); // the dubbing story
        runner = Pupil.signedIn();
    }

    @After
    public void tearDown() {
        // The fixed score is static, so the 90 set in the second test would otherwise carry into
        // later tests; stopping the server frees the port for the next setUp.
        SpeechEvaluator.setScore(null);
        server.stop();
    }

    @Test
    public void glossaryListsAndRemovesWords() {
        // The test opens the glossary from the Mine tab and checks that bear is listed with its
        // meaning. It then removes bear in edit mode, which must empty the list on the server and
        // on screen and show the no-data view.
        runner.click("id/mine");
        AccountSteps.closePrompts(runner);
        runner.click("生词本");
        assertTrue(runner.current() instanceof GlossaryActivity);
        assertTrue(AppRunner.texts(runner.view("id/listview")).contains("n. 熊"));
        runner.click("id/edit");
        runner.click("bear");
        runner.click("id/remove");
        // Zero on the server means the removal was sent, not only hidden on screen; only bear is
        // selected, so the seeded glossary must hold just that word.
        assertEquals(0, glossary().size());
        assertEquals(0, ((ListView) runner.view("id/listview")).getCount());
        assertEquals(View.VISIBLE, runner.view("id/no_data").getVisibility());
    }

    @Test
    public void wordTappedInASentenceIsLookedUpScoredAndAdded() {
        // The test reaches a dubbing sentence after downloading chapter P1's materials; the first
        // goto_dubbing tap leads to the download prompts, and only the second opens
        // SingleDubbingActivity.
        runner.view("id/radio_group").findViewById(R.id.dubbing).performClick(); // the dubbing tab
        runner.idle();
        runner.click("三只小猪");
        AccountSteps.closePrompts(runner);
        runner.click("P1");
        runner.click("id/goto_dubbing");
        runner.click("立即下载");
        runner.click("继续下载");
        runner.click("id/goto_dubbing");
        assertTrue(runner.current() instanceof SingleDubbingActivity);
        // This taps house inside the sentence's text as the link movement would, which must open
        // the dictionary dialog showing the word's meaning.
        tapWord((TextView) runner.view("I will build a house."), "house");
        assertTrue(runner.dialog() instanceof DictionaryDialog);
        assertTrue(AppRunner.texts(runner.dialog().getWindow().getDecorView()).contains("n. 房子"));
        runner.click("id/btn_add_word");
        // The added word is expected at the end of the glossary array, so the last entry's wordId
        // is checked.
        assertEquals("w_house", glossary().get(glossary().size() - 1).getAsJsonObject().get("wordId").getAsString());

        runner.click("id/btn_more");
        assertTrue(runner.current() instanceof WordActivity);
        assertEquals("house", ((TextView) runner.view("id/word")).getText().toString());
        assertTrue(AppRunner.texts(runner.view("id/interpretation_list")).contains("n. 房子"));
        // With the evaluator fixed at 90, the word's score must read at least 80; the first
        // start_record tap only answers the permission prompt, and the voiceview tap ends the
        // recording.
        SpeechEvaluator.setScore(90f);
        runner.click("id/start_record"); // the microphone permission, allowed
        runner.click("id/start_record");
        runner.click("id/voiceview");
        assertEquals(View.VISIBLE, runner.view("id/score_ll").getVisibility());
        assertTrue(Integer.parseInt(((TextView) runner.view("id/score")).getText().toString()) >= 80);
    }

    /** A tap on a word of a text: the link movement selects the word's span and clicks it. */
    private void tapWord(TextView text, String word) {
        Spannable spannable = (Spannable) text.getText();
        // This takes the first occurrence of the word, which must be present in the text and
        // covered by a ClickableSpan.
        int start = spannable.toString().indexOf(word);
        ClickableSpan span = spannable.getSpans(start, start + word.length(), ClickableSpan.class)[0];
        // Selecting the span's range first mirrors what a link movement does before onClick, so a
        // handler that reads the selection sees the tapped word.
        Selection.setSelection(spannable, spannable.getSpanStart(span), spannable.getSpanEnd(span));
        span.onClick(text);
        // Idling lets the dialog the click opens show before the caller checks runner.dialog().
        runner.idle();
    }

    private JsonArray glossary() {
        // get(0) expects exactly one users row with userId u1001 to exist.
        JsonObject u = server.data().where("users", "userId", "u1001").get(0);
        return u.getAsJsonArray("glossary");
    }
}
