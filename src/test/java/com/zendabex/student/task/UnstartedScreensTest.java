/*
 * Opens screens directly from the application with the extras each reads, against a local
 * ApiServer, and checks what they show and where they lead. Course pages come from the server's
 * c101 subtitle file parsed by LrcParse, the same shape the app hands on as contents. Most tests
 * sign in first; the preview test uses a runner that has not signed in. tearDown clears any fixed
 * evaluator score and stops the server.
 */
package com.zendabex.student.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.iflytek.cloud.SpeechEvaluator;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.homepage.HistoryHomeworkActivity;
import com.zendabex.student.homepage.HomeworkActivity;
import com.zendabex.student.homework.Pupil;
import com.zendabex.student.task.bean.ContentSelectBean;
import com.zendabex.student.task.bean.DubbingBean;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LrcParse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Homework and recite screens that nothing in the app starts, or only the React Native bridge does, opened with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
    /**
     * One address gives both the server's port and the root of the media URLs the tests fetch.
     */
    private final String base = System.getProperty("student.base_url");
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(base).getPort());
    }

    @After
    public void tearDown() {
        SpeechEvaluator.setScore(null);
        server.stop();
    }

    private Activity open(Class<? extends Activity> screen, Intent extras) {
        // The extras are copied into a new intent aimed at the screen; FLAG_ACTIVITY_NEW_TASK is
        // needed because the start comes from the application context, not an activity.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        runner.idle();
        // Fails unless the screen that came up after idling is of the requested class, and returns
        // that activity.
        assertTrue(screen.isInstance(runner.current()));
        return runner.current();
    }

    private String texts() {
        return AppRunner.texts(runner.current().getWindow().getDecorView()).toString();
    }

    /** The course's pages as the app makes them from its subtitle file. */
    private ArrayList<ContentSelectBean> pages() throws IOException {
        // Reads the subtitle file over HTTP; try-with-resources closes the stream even if parsing
        // throws.
        try (InputStream lrc = new URL(base + "/media/courses/c101.lrc").openStream()) {
            return LrcParse.parseToContent(LrcParse.parse(lrc));
        }
    }

    /** The homework rows the list shows, scrolled to one by one as a user would: each taskBlockId with its shown button's text. */
    private Map<String, String> rowsShown(Activity screen) {
        ListView list = screen.findViewById(R.id.unfinished_listview);
        Map<String, String> rows = new HashMap<>();
        for (String id : Pupil.taskBlockIds(list)) {
            View row = Pupil.row(runner, list, id);
            // A null row or a missing answer button leaves the id out.
            TextView answer = row == null ? null : row.findViewById(R.id.answer);
            // getGlobalVisibleRect is false when the button is not on screen at all, so only
            // buttons a user could see are kept.
            if (answer != null && answer.getGlobalVisibleRect(new Rect())) {
                rows.put(id, answer.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void homeworkContinueListsTheHomeworkAndClosesToTheHomeworkScreens() {
        runner = Pupil.signedIn();
        Map<String, String> rows = rowsShown(open(HomeworkContinueActivity.class, new Intent()));
        // Without the history extra, the homework hw14a1, hw14a3 and hw14a4 are listed but not
        // hw14a2.
        assertTrue(rows.toString(), rows.keySet().containsAll(Arrays.asList("hw14a1", "hw14a3", "hw14a4")) && !rows.containsKey("hw14a2"));
        assertEquals("答题", rows.get("hw14a1"));
        runner.click("id/close");
        assertTrue(runner.current() instanceof HomeworkActivity);

        rows = rowsShown(open(HomeworkContinueActivity.class, new Intent().putExtra("isHistory", true)));
        // With isHistory true the set changes: hw14a2 and hw2 appear, hw14a1 does not, and closing
        // goes to the history screen.
        assertTrue(rows.toString(), rows.keySet().containsAll(Arrays.asList("hw14a2", "hw2")) && !rows.containsKey("hw14a1"));
        assertEquals("补交", rows.get("hw2"));
        runner.click("id/close");
        assertTrue(runner.current() instanceof HistoryHomeworkActivity);
    }

    @Test
    public void multipleContentSelectRecitesTheChosenPages() throws IOException {
        runner = Pupil.signedIn();
        open(MultipleContentSelectActivity.class, new Intent().putExtra("courseId", "c101").putExtra("video_name_cn", "小熊的一天")
                .putParcelableArrayListExtra("contents", pages()));
        assertTrue(texts(), texts().contains("P1") && texts().contains("Bear goes to school."));
        // Tapping P1 and P2 chooses both pages; the recite screen's title then names the range.
        runner.click("P1");
        runner.click("P2");
        runner.click("id/recite");
        assertTrue(runner.current() instanceof ReciteActivity);
        assertTrue(texts(), texts().contains("小熊的一天P1-P2"));
    }

    @Test
    public void reciteTaskHistoryShowsTheRecitedPagesAndContinuesWithTheRest() throws IOException {
        SpeechEvaluator.setScore(85f);
        runner = Pupil.signedIn();
        // recite the first page of the recitation task, without submitting
        runner.click("id/homework_more");
        // Opens hw14a4's answer and recites its first page, ending on the result without
        // submitting.
        Pupil.row(runner, runner.current().findViewById(R.id.unfinished_listview), "hw14a4").findViewById(R.id.answer).performClick();
        runner.idle();
        runner.click("id/confirm");
        runner.click("id/start_recite");
        runner.click("id/start_recite");
        runner.click("id/start_recite");
        assertTrue(runner.current() instanceof HomeworkReciteResultActivity);

        // The history is opened with the same course pages and is expected to show the page
        // recited above with 85.
        open(ReciteTaskHistoryActivity.class, new Intent().putExtra("isHomework", true).putExtra("messageId", "hw14a4c")
                .putExtra("courseName", "小熊的一天").putParcelableArrayListExtra("contents", pages()));
        assertTrue(texts(), texts().contains("小熊的一天") && texts().contains("P1") && texts().contains("85"));
        runner.click("继续背诵");
        // Continue is tapped twice before the page choice opens; the choice then offers 1/1, the
        // page not yet recited.
        runner.click("继续背诵");
        assertTrue(runner.current() instanceof ContentSelectActivity);
        assertTrue(texts(), texts().contains("1/1") && texts().contains("    He meets a friend.") && !texts().contains("    I eat breakfast."));
    }

    @Test
    public void reciteContentPreviewShowsTheTopicTheBridgeHandsOver() {
        runner = new AppRunner(System.out);
        // Two sentences in the JSON form the bridge would hand over, turned into
        // DubbingBean.Result objects by GsonUtils.
        String topic = "[{\"sn\":1,\"duration\":2600,\"subtitle\":\"Good morning, Bear.\"},{\"sn\":2,\"duration\":2400,\"subtitle\":\"I eat breakfast.\"}]";
        open(ReciteContentPreviewActivity.class, new Intent().putExtra("datas", GsonUtils.fromJsonArray(topic, DubbingBean.Result.class))
                .putExtra("page", 1).putExtra("courseName", "小熊的一天").putExtra("isTeacherPreview", true));
        assertTrue(texts(), texts().contains("小熊的一天") && texts().contains("1") && texts().contains("Good morning, Bear."));
        runner.click("id/confirm");
        assertTrue(runner.current() instanceof ReciteActivity);
    }
}
