/*
 * Drives WheelView through its public calls and raw touch events on Robolectric. setUp gives the
 * wheel a FrameLayout parent and eight items, a to h. It records every change notification as an
 * {old, new} pair and derives the item height that the drag distances are built from. drag sends a
 * down, ten evenly spaced moves 100 ms apart, and an up one second later. It then idles the main
 * looper for two seconds, so posted scrolling can finish before the last chosen index is read.
 */
package com.zendabex.student.ui.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zendabex.student.ui.wheelview.adapter.ListWheelAdapter;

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
public class WheelViewTest {

    private WheelView wheel;
    private int itemHeight;
    /**
     * 每次通知的 {oldValue, newValue}
     */
    private final List<int[]> changes = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        new FrameLayout(context).addView(wheel);
        wheel.setViewAdapter(new ListWheelAdapter<>(context, Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h")));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
        // The tests take the item height to be 2.2 times 18 sp converted to pixels for the test
        // display. Every drag distance below is a multiple of it.
        itemHeight = (int) (textSize * 2.2f);
    }

    private int lastChosen() {
        // Returns the new value of the latest notification. It throws if no change has been
        // reported yet.
        return changes.get(changes.size() - 1)[1];
    }

    /**
     * 手指从 fromY 慢慢拖到 toY 后抬起
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 100;
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / steps, 0));
        }
        t += 1000;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void setCurrentItemReportsOnlyRealChanges() {
        // Setting 3 twice should give one notification, from 0 to 3. Index 8 is one past the last
        // of eight items and -1 is below the first, and neither should notify.
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(8);
        wheel.setCurrentItem(-1);

        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(3, changes.get(0)[1]);
    }

    @Test
    public void draggingUpChoosesFollowingItemsAndDownChoosesPreviousOnes() {
        wheel.setCurrentItem(3);

        // Dragging up 2.25 items from item 3 is expected to land on 5. Dragging down 1.25 items
        // from there lands on 4, so the quarter-item overshoot is dropped both ways.
        drag(800, 800 - 2 * itemHeight - itemHeight / 4f);
        assertEquals(5, lastChosen());

        drag(300, 300 + itemHeight + itemHeight / 4f);
        assertEquals(4, lastChosen());
    }

    @Test
    public void dragPastMoreThanHalfAnItemSnapsToIt() {
        // Starting from item 0, a drag of 0.7 of an item is over half, so it is expected to settle
        // on item 1.
        drag(800, 800 - itemHeight * 0.7f);
        assertEquals(1, lastChosen());
    }

    @Test
    public void draggingPastTheEndsStopsAtFirstAndLastItem() {
        // Twenty items of travel is far past the eight items in the list. The choice is expected
        // to clamp to index 7, then back to index 0.
        drag(2000, 2000 - 20 * itemHeight);
        assertEquals(7, lastChosen());

        drag(0, 20 * itemHeight);
        assertEquals(0, lastChosen());
    }
}
