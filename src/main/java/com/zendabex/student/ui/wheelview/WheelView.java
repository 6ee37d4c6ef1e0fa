/*
 * Vertical picker that draws up to seven item labels around a centred selection, and scrolls them
 * by drag or fling. Touch moves and Scroller steps both go through doScroll. doScroll adds pixels
 * to scrollingOffset, and for each whole item height passed it moves currentItem and subtracts
 * that height; setCurrentItem notifies listeners. When a fling ends or the finger lifts slowly,
 * justify animates the leftover offset to the nearest item. scrollRunnable drives both fling and
 * settle by polling the Scroller every 16 ms on the main thread.
 */
package com.zendabex.student.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.zendabex.student.ui.wheelview.adapter.ListWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动/甩动滚动，停下时对齐到最近的一项；
 * 选中项每变化一次都通知 OnWheelChangedListener
 */
public class WheelView extends View {

    /**
     * Sets the measured height in rows; drawing covers one extra row on each side so rows entering
     * during a scroll are visible.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 200;
    private static final int FRAME = 16;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Scroller only computes positions; scrollRunnable applies them through doScroll.
     */
    private final Scroller scroller;

    private ListWheelAdapter<?> viewAdapter;
    private int currentItem;
    /**
     * 内容相对当前项的偏移（像素），手指向下拖为正
     */
    private int scrollingOffset;
    private final int itemHeight;
    private float lastTouchY;
    /**
     * Scroller positions start at 0 for each fling or settle, so subtracting the last applied y
     * gives the per-frame delta.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the Scroller finishes, any leftover offset starts a settle; a settle that ends
            // at offset 0 ends the loop.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                handler.postDelayed(this, FRAME);
            } else if (scrollingOffset != 0) {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#e5e5e5"));
        linePaint.setStrokeWidth(Math.max(1, textSize / 16));
        // The row height is 2.2 times the text size; for example, 18sp at 3x density is 54 px,
        // giving 118 px rows.
        itemHeight = (int) (textSize * 2.2f);
    }

    public void setViewAdapter(ListWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        stopScrolling();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * 选中第 index 项，选中项变化时通知监听
     */
    public void setCurrentItem(int index) {
        // Out-of-range or unchanged indexes are ignored without notification, so an empty wheel
        // ignores every call.
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    /**
     * 按像素滚动，越过整项时改变选中项
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        // Integer division truncates toward zero. With itemHeight 100, an offset of 250 gives
        // count 2 and moves two items back. An offset of -130 gives count -1 and moves one item
        // forward.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = getItemsCount();
        // Clamps at the ends and adjusts count to match. For example, currentItem 1 with offset
        // 250 gives count 1, pos 0 and a remaining offset of 150, which the end check below then
        // clears.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        // The offset is saved before listeners run, so the subtraction below uses the value
        // computed here.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        scrollingOffset = offset - count * itemHeight;
        // 到头后不再继续越界
        if (currentItem == 0 && scrollingOffset > 0 || currentItem == itemsCount - 1 && scrollingOffset < 0) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * 对齐到最近的一项
     */
    private void justify() {
        int offset = scrollingOffset;
        // More than half an item away, the wheel settles to the next item instead. With itemHeight
        // 100, an offset of 70 becomes -30, and scrolling by +30 makes doScroll step one item and
        // reach 0.
        if (Math.abs(offset) > itemHeight / 2) {
            offset = offset < 0 ? offset + itemHeight : offset - itemHeight;
        }
        lastScrollY = 0;
        // The Scroller starts at 0, matching the lastScrollY baseline reset just above.
        scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION);
        handler.post(scrollRunnable);
    }

    private void stopScrolling() {
        handler.removeCallbacks(scrollRunnable);
        scroller.forceFinished(true);
        scrollingOffset = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still returns true, so it swallows touches.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(scrollRunnable);
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Stops parent scroll containers from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves under one pixel are held until they add up to a whole pixel.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    doScroll(delta);
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                lastScrollY = 0;
                // A fling needs more than two rows per second; with 118 px rows, that is 236 px/s.
                if (Math.abs(velocity) > itemHeight * 2) {
                    // Fling bounds are generous; doScroll's end check stops the Scroller at the
                    // first or last item.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getItemsCount(), itemHeight * getItemsCount());
                    handler.post(scrollRunnable);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits five rows plus padding; the width takes whatever the parent spec allows.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Shifts the baseline so the text is vertically centred on y, since ascent is negative.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
            // Distance is 0 at the centre and 1 at 2.5 rows away, so alpha falls from 255 to 76.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            // setColor resets alpha, so setAlpha follows it.
            textPaint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            textPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            canvas.drawText(viewAdapter.getItemText(i).toString(), centerX, y + baseline, textPaint);
        }
        // The two lines frame the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
