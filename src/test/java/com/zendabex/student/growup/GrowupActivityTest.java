/*
 * Robolectric test that signs in through Home and starts GrowupActivity with an explicit intent,
 * since no screen of the app opens it. It then switches to the score records. The check reads
 * ChartCacheUtils' practice and score caches for user u1001 and does not inspect the charts
 * themselves. Practice dates must strictly ascend and include a seeded day five days back, and
 * every cached score must be above zero.
 */
package com.zendabex.student.growup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.growup.bean.PracticeRecordBean;
import com.zendabex.student.growup.bean.ResultRecord;
import com.zendabex.student.homepage.Home;
import com.zendabex.student.utils.ChartCacheUtils;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The growth charts (nothing in the app opens them): practice per day, then homework scores. */
@RunWith(RobolectricTestRunner.class)
public class GrowupActivityTest {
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
    public void chartsTakeThePracticeAndScoresByDate() {
        Activity home = Home.signIn(runner, "13800000001");
        home.startActivity(new Intent(home, GrowupActivity.class));
        runner.idle();
        assertTrue(runner.current() instanceof GrowupActivity);
        runner.click("id/result_record");

        // practice per day, oldest first, with the seeded practice of 5 days ago
        List<PracticeRecordBean.PracticeRecord> practice = ChartCacheUtils.getPracticeRecordCache(home).get("u1001");
        boolean fiveDaysAgo = false;
        for (int i = 0; i < practice.size(); i++) {
            // The dates are "yyyy-MM-dd" strings, so string order is date order. Strictly less
            // also rules out a repeated day.
            assertTrue(i == 0 || practice.get(i - 1).getDate().compareTo(practice.get(i).getDate()) < 0);
            // The flag uses |= so a single matching day anywhere in the list is enough.
            fiveDaysAgo |= practice.get(i).getDate().equals(daysAgo(5)) && practice.get(i).getTimes() > 0;
        }
        assertTrue(fiveDaysAgo);
        List<ResultRecord> scores = ChartCacheUtils.getResultRecordCache(home).get("u1001");
        // Throws if the score cache is empty, and the last score must be positive.
        assertTrue(scores.get(scores.size() - 1).getScore() > 0);
        // the scored homeworks alone: none of the empty days the chart adds before them
        for (ResultRecord score : scores) {
            assertTrue(score.getScore() > 0);
        }
    }

    private static String daysAgo(int days) {
        // The long literal keeps the product from overflowing int: past 24 days, days * 86400000
        // would exceed 2,147,483,647. The date is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }
}
