/*
 * Robolectric tests of ReWriteViewGroup laying children out in wrapping lines. The word helper
 * builds a child with 10-pixel left and right margins and 5-pixel top and bottom margins. The
 * layout helper measures the group at an exact width with unbounded height, then lays it out at
 * its measured size. The tests check per-line heights, where a wrapped line starts, reflow after
 * removals, and centring.
 */
package com.zendabex.student.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReWriteViewGroupTest {

    private Context context;
    private ReWriteViewGroup group;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        group = new ReWriteViewGroup(context, null);
    }

    private View word(int width, int height) {
        View view = new View(context);
        ReWriteViewGroup.LayoutParams lp = new ReWriteViewGroup.LayoutParams(width, height);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        view.setLayoutParams(lp);
        return view;
    }

    private void layout(int width) {
        // Height is UNSPECIFIED so the measured height comes only from the lines. The layout call
        // must follow measure, because Android sets getLeft and getTop during the layout pass.
        group.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
    }

    @Test
    public void wordsWrapToNewLinesAndEachLineReportsItsHeight() {
        // 每个单词占 100 宽，400 宽的一行放 4 个
        for (int i = 0; i < 9; i++) {
            group.addView(word(80, i == 5 ? 60 : 40));
        }
        layout(400);

        // Lines hold children 0-3, 4-7 and 8. Child 5 is 60 tall, so the second line is 60 + 5 + 5
        // = 70 and the other two are 40 + 5 + 5 = 50, for a total of 50 + 70 + 50 = 170.
        assertEquals(Arrays.asList(50, 70, 50), group.getmLineHeight());
        assertEquals(170, group.getMeasuredHeight());
        View firstOfSecondLine = group.getChildAt(4);
        // The expected left edge is just the child's left margin of 10, since the wrapped line
        // starts again at x = 0.
        assertEquals(10, firstOfSecondLine.getLeft());
        assertEquals(50 + 5 + 10, firstOfSecondLine.getTop());
    }

    @Test
    public void removingWordsReflowsTheLines() {
        for (int i = 0; i < 5; i++) {
            group.addView(word(80, 40));
        }
        layout(400);
        assertEquals(2, group.getmLineHeight().size());

        // Removing the fifth child leaves four 100-wide children, which fit one 400-wide line. The
        // second measure must therefore report one line, not the two from before.
        group.removeView(group.getChildAt(4));
        layout(400);
        assertEquals(1, group.getmLineHeight().size());

        group.removeAllViews();
        group.addView(word(80, 40));
        group.addView(word(80, 40));
        // setCenter comes after the children are added and before layout. The expected left of 110
        // is the 100 of free space on the left plus the first child's left margin of 10.
        group.setCenter(true);
        layout(400);
        // 居中：两个单词占 200，左右各空出 100
        assertEquals(110, group.getChildAt(0).getLeft());
    }
}
