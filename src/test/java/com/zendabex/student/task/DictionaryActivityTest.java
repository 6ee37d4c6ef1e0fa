/*
 * Signs in and starts the dictionary screen with the word breakfast fetched through
 * DictionaryUtils. It checks that the word, its meaning, an example and an antonym are listed
 * while the synonym block stays hidden.
 */
package com.zendabex.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.utils.DictionaryUtils;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A word's dictionary page, as the older word card (DictionaryDiaog, which no screen creates) opened it. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wordPageShowsMeaningExampleAndAntonym() {
        AppRunner runner = Pupil.signedIn();
        // The screen reads its word from the word extra, built here with the current activity as
        // context.
        runner.current().startActivity(new Intent(runner.current(), DictionaryActivity.class)
                .putExtra("word", DictionaryUtils.getWord(runner.current(), "breakfast")));
        // Idling lets the started activity come up and fill its lists before they are read.
        runner.idle();
        assertEquals("breakfast", ((TextView) runner.view("id/word")).getText().toString());
        assertTrue(AppRunner.texts(runner.view("id/listview")).contains("n. 早餐"));
        assertTrue(AppRunner.texts(runner.view("id/example_listview")).contains("1. I eat breakfast."));
        assertTrue(AppRunner.texts(runner.view("id/antonym_listview")).contains("dinner"));
        // Only the antonym list is expected to have entries; the synonym block must be GONE, not
        // just empty.
        assertEquals(View.GONE, runner.view("id/synonym_ll").getVisibility());
    }
}
