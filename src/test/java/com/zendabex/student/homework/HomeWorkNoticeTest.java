package com.zendabex.student.homework;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.bean.HomeworkNoticeBean;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The homework notice card that the React Native bridge opens (RnModule.shareTaskNotice), with the notice it hands over. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkNoticeTest {
    @Test
    public void noticeShowsTheHomeworkItDescribes() {
        HomeworkNoticeBean notice = new HomeworkNoticeBean();
        notice.setCourseName("小熊的一天");
        notice.setPage("P1-P2");
        notice.setTeacherName("王老师");
        notice.setClassName("三年级一班");
        notice.setCreateTime("2024/05/06 08:00");
        notice.setEndTime("2024/05/08 20:00");
        notice.setType("长段背诵");
        notice.setCount("2");
        AppRunner runner = new AppRunner(System.out);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), HomeWorkNoticeActivity.class)
                .putExtra("data", notice).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.idle();
        assertTrue(runner.current() instanceof HomeWorkNoticeActivity);
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).containsAll(Arrays.asList(
                "小熊的一天", "P1-P2", "王老师", "三年级一班", "2024/05/06 08:00", "2024/05/08 20:00", "长段背诵", "2")));
        runner.click("id/back");
        assertTrue(runner.current().isFinishing());
    }
}
