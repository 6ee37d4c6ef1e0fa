/*
 * Tests PracticeHistoryUtils as a store of practice results keyed by course or task id, user, type
 * and sentence index. It also keeps a per-task list of recitation names and a per-course upload
 * flag. Before each test, u1 is written under userId in the config store and all history is
 * removed. Every test therefore starts empty, with removeHistory acting for u1.
 */
package com.zendabex.student.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PracticeHistoryUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        ConfigFileUtils.getInstance(context, "config").edit().putString("userId", "u1").commit();
        PracticeHistoryUtils.removeAllHistory(context);
    }

    @Test
    public void resultsAreKeptPerCourseUserTypeAndSentence() {
        PracticeHistoryUtils.addHistory(context, "c101", "u1", "_dubbing_1", "0", "<xml0/>");
        PracticeHistoryUtils.addHistory(context, "c101", "u2", "_dubbing_1", "0", "<other/>");
        assertEquals("<xml0/>", PracticeHistoryUtils.queryHistory(context, "c101", "u1", "_dubbing_1", "0"));
        assertEquals("<other/>", PracticeHistoryUtils.queryHistory(context, "c101", "u2", "_dubbing_1", "0"));
        // The same course, user and type under sentence 1 has nothing stored, so null is expected
        // rather than an empty string.
        assertNull(PracticeHistoryUtils.queryHistory(context, "c101", "u1", "_dubbing_1", "1"));

        // removeHistory removes the signed-in user's result only
        PracticeHistoryUtils.removeHistory(context, "c101", "_dubbing_1", "0");
        assertNull(PracticeHistoryUtils.queryHistory(context, "c101", "u1", "_dubbing_1", "0"));
        assertEquals("<other/>", PracticeHistoryUtils.queryHistory(context, "c101", "u2", "_dubbing_1", "0"));
    }

    @Test
    public void reciteListKeepsEachFileOnce() {
        assertTrue(PracticeHistoryUtils.queryHistory(context, "tk1").isEmpty());
        PracticeHistoryUtils.addHistory(context, "tk1", "recitation_1_2");
        PracticeHistoryUtils.addHistory(context, "tk1", "recitation_3");
        // The repeated recitation_1_2 is expected to appear once, in first-added order.
        PracticeHistoryUtils.addHistory(context, "tk1", "recitation_1_2");
        assertEquals(Arrays.asList("recitation_1_2", "recitation_3"), PracticeHistoryUtils.queryHistory(context, "tk1"));
    }

    @Test
    public void removeByTaskIdClearsOnlyThatId() {
        PracticeHistoryUtils.addHistory(context, "tk1", "recitation_1");
        // A keyed result with an empty xml is also stored under tk1. Removal must clear both the
        // recitation list and that result, while tk2 keeps its one entry. Expecting null
        // afterwards tells a removed result apart from the empty one stored.
        PracticeHistoryUtils.addHistory(context, "tk1", "u1", "_recite_1", "0", "");
        PracticeHistoryUtils.addHistory(context, "tk2", "recitation_2");
        PracticeHistoryUtils.removeByTaskId(context, "tk1");
        assertTrue(PracticeHistoryUtils.queryHistory(context, "tk1").isEmpty());
        assertNull(PracticeHistoryUtils.queryHistory(context, "tk1", "u1", "_recite_1", "0"));
        assertEquals(1, PracticeHistoryUtils.queryHistory(context, "tk2").size());
    }

    @Test
    public void dubbingNeedsUploadUntilMarkedOtherwise() {
        // With nothing recorded, an upload is expected to be needed. Setting false with a URL
        // turns the flag off, and setting true with an empty URL turns it back on.
        assertTrue(PracticeHistoryUtils.needUpload(context, "c101", "_single_dubbing_1"));
        PracticeHistoryUtils.setNeedUpload(context, "c101", "_single_dubbing_1", false, "https://cdn/d.mp4");
        assertFalse(PracticeHistoryUtils.needUpload(context, "c101", "_single_dubbing_1"));
        PracticeHistoryUtils.setNeedUpload(context, "c101", "_single_dubbing_1", true, "");
        assertTrue(PracticeHistoryUtils.needUpload(context, "c101", "_single_dubbing_1"));
    }
}
