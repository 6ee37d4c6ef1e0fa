/*
 * Tests HomeworkUtils against hand-built speech results and Gson-parsed beans. The word and result
 * helpers build a Result with one Sentence holding the given words, plus a total score and an
 * except_info string. The JSON strings fill only the fields the tests need: the remaining hour and
 * minute, and task lists with typed page lists. The cases cover which words count as badly said,
 * which tip a result gets, how a deadline is worded, and which task comes next.
 */
package com.zendabex.student.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendabex.student.homepage.bean.RemainTime;
import com.zendabex.student.homework.bean.HomeworkDetailBean;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Sentence;
import com.zendabex.student.resultxmlparse.entity.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeworkUtilsTest {

    private static Word word(String content, float score, int dp) {
        Word w = new Word();
        w.content = content;
        w.total_score = score;
        w.dp_message = dp;
        return w;
    }

    private static Result result(float total, String except, Word... words) {
        Sentence sentence = new Sentence();
        sentence.words = new ArrayList<>(Arrays.asList(words));
        Result r = new Result();
        r.total_score = total;
        r.except_info = except;
        r.sentences = new ArrayList<>(Arrays.asList(sentence));
        return r;
    }

    @Test
    public void badPronunciationIsAMissedOrFailingWordButNotSilence() {
        // sil and fil score 0 with dp_message 0 and are expected to be skipped. The only scored
        // word has 4.5, so the result is not flagged.
        assertFalse(HomeworkUtils.hasBadWordPronunciation(result(4.5f, "0",
                word("sil", 0f, 0), word("hello", 4.5f, 0), word("fil", 0f, 0))));
        // A word scoring 2.5 is flagged. So is one scoring 4 whose dp_message is 16, so dp_message
        // alone can flag a word.
        assertTrue(HomeworkUtils.hasBadWordPronunciation(result(3f, "0", word("hello", 2.5f, 0))));
        assertTrue(HomeworkUtils.hasBadWordPronunciation(result(3f, "0", word("hello", 4f, 16))));
        // an inserted word is not in the text
        assertFalse(HomeworkUtils.hasBadWordPronunciation(result(4f, "0", word("uh", 0f, 32), word("hi", 4f, 0))));
    }

    @Test
    public void tipsNameRecordingProblemsBeforeTheScore() {
        // A nonzero except_info is expected to pick a recording tip even with a total of 5,
        // whichever boolean is passed. With except_info 0 the tip follows the score: 4.6 gets the
        // top tip, 3.2 the middle one and 2 the lowest.
        assertEquals("没有听到声音，请大声朗读", HomeworkUtils.getTips(result(5f, "28673"), false));
        assertEquals("周围环境有点吵，请到安静的地方录音", HomeworkUtils.getTips(result(5f, "28680"), true));
        assertEquals("太棒了，发音非常标准！", HomeworkUtils.getTips(result(4.6f, "0"), false));
        assertEquals("不错哦，注意红色单词的发音", HomeworkUtils.getTips(result(3.2f, "0"), false));
        assertEquals("多听几遍原音，再试一次吧", HomeworkUtils.getTips(result(2f, "0"), true));
    }

    @Test
    public void endTimeShowsDaysOrHoursAndMinutes() {
        // 51 hours is 2 days and 3 hours, and the 10 minutes are dropped. Under a day, hours and
        // minutes are shown; with 0 hours, only minutes.
        assertEquals("2 天 3 小时后截止", HomeworkUtils.getEndTime(GsonUtils.fromJson("{\"hour\":51,\"minute\":10}", RemainTime.class)));
        assertEquals("5 小时 20 分钟后截止", HomeworkUtils.getEndTime(GsonUtils.fromJson("{\"hour\":5,\"minute\":20}", RemainTime.class)));
        assertEquals("8 分钟后截止", HomeworkUtils.getEndTime(GsonUtils.fromJson("{\"hour\":0,\"minute\":8}", RemainTime.class)));
    }

    @Test
    public void nextTaskIsTheFirstUnfinishedOneExceptTheJustSubmitted() {
        // tk1 is finished, so the first unfinished page is tk2 of the worddict task. Passing tk2
        // as the page just submitted moves on to tk3. type is a one-slot array that the call fills
        // with the chosen task's type.
        HomeworkDetailBean bean = GsonUtils.fromJson("{\"result\":{\"taskList\":["
                + "{\"type\":\"repeat\",\"pageList\":[{\"taskId\":\"tk1\",\"startPage\":1,\"endPage\":1,\"finished\":true}]},"
                + "{\"type\":\"worddict\",\"pageList\":[{\"taskId\":\"tk2\",\"startPage\":1,\"endPage\":2,\"finished\":false},"
                + "{\"taskId\":\"tk3\",\"startPage\":3,\"endPage\":3,\"finished\":false}]}]}}", HomeworkDetailBean.class);
        String[] type = new String[1];
        assertEquals("tk2", HomeworkUtils.nextUnfinished(bean, "", type).getTaskId());
        assertEquals("worddict", type[0]);
        assertEquals("tk3", HomeworkUtils.nextUnfinished(bean, "tk2", type).getTaskId());
        // countTasks is expected to give the total of three pages at index 0 and the one finished
        // page at index 1.
        assertEquals(3, HomeworkUtils.countTasks(bean)[0]);
        assertEquals(1, HomeworkUtils.countTasks(bean)[1]);

        HomeworkDetailBean done = GsonUtils.fromJson("{\"result\":{\"taskList\":[{\"type\":\"match\",\"pageList\":"
                + "[{\"taskId\":\"tk9\",\"finished\":true}]}]}}", HomeworkDetailBean.class);
        // When every page is finished, null is expected.
        assertNull(HomeworkUtils.nextUnfinished(done, "", new String[1]));
    }
}
