/*
 * Tests ReciteTimer's countdown on Robolectric's main looper. The listener set in setUp appends
 * every reported second to the reported list. The advance helper lets work posted to the main
 * looper run for that much simulated time, so counting needs no real waiting.
 */
package com.zendabex.student.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReciteTimerTest {

    private ReciteTimer timer;
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() {
        timer = new ReciteTimer(RuntimeEnvironment.getApplication());
        timer.setOnTimeChangeListener(new ReciteTimer.OnTimeChangeListener() {
            @Override
            public void onTimeChange(int seconds) {
                reported.add(seconds);
            }
        });
    }

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countsDownEachSecondAndReportsZeroAtTheEnd() {
        timer.beginTimer(3000);
        // The full count of 3 is expected at once, before any time passes.
        assertEquals(Arrays.asList(3), reported);

        advance(1000);
        assertEquals(Arrays.asList(3, 2), reported);

        advance(5000);
        // Advancing 5000 ms past a 3000 ms timer still yields only 1 and 0, so nothing is expected
        // after zero.
        assertEquals(Arrays.asList(3, 2, 1, 0), reported);
    }

    @Test
    public void partialSecondsRoundUp() {
        timer.beginTimer(2500);
        advance(400);
        // With 2500 ms the first value is 3, that is 2.5 rounded up. Nothing new is expected 400
        // ms in, and by 600 ms the count has reached 2.
        assertEquals(Arrays.asList(3), reported);
        advance(200);
        assertEquals(Arrays.asList(3, 2), reported);
    }

    @Test
    public void stopHaltsCountingAndBeginRestartsIt() {
        timer.beginTimer(10000);
        advance(2000);
        timer.stop();
        advance(20000);
        // Two seconds of a 10-second timer give 10, 9 and 8. After stop, no further value is
        // expected during the next 20 seconds.
        assertEquals(Arrays.asList(10, 9, 8), reported);

        reported.clear();
        // init is called before the second beginTimer. The restarted 1000 ms timer is then
        // expected to report 1 and then 0 within one second.
        timer.init();
        timer.beginTimer(1000);
        advance(1000);
        assertEquals(Arrays.asList(1, 0), reported);
    }
}
