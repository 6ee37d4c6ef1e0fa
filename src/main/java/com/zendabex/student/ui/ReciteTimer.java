/*
 * Draws a ring that fills clockwise from the top as time passes, and reports the remaining whole
 * seconds to a listener. beginTimer records a start time and calls tick. tick recomputes progress
 * from the uptime clock, notifies only when the rounded-up second count changes, redraws, and
 * reposts itself every 50 ms until no time remains. stop halts posting but keeps progress, init
 * also clears it, and detaching from the window stops the loop.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音/背诵计时器：一个圆环随录音时间走满，每秒回报剩余秒数，剩余 0 秒时停止
 */
public class ReciteTimer extends View {

    /**
     * TICK is milliseconds per reported second; FRAME is the delay between ticks in milliseconds.
     */
    private static final int TICK = 1000;
    private static final int FRAME = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int backgroundColor = Color.parseColor("#d4f3ff");
    private int progressColor = Color.parseColor("#2bc6ff");

    /**
     * 总时长（毫秒）
     */
    private int duration;
    /**
     * Progress is derived from elapsed uptime rather than from counting ticks, so late posts do
     * not add drift.
     */
    private long startTime;
    private float progress;
    private boolean running;
    /**
     * -1 makes the first tick always report, since the computed seconds are never negative.
     */
    private int lastSeconds = -1;
    private OnTimeChangeListener onTimeChangeListener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public ReciteTimer(Context context) {
        this(context, null);
    }

    public ReciteTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int backgroundColor, int progressColor) {
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        invalidate();
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }

    /**
     * 开始计时
     *
     * @param duration 总时长（毫秒）
     */
    public void beginTimer(int duration) {
        // Clearing pending ticks first keeps a restart from running two loops.
        handler.removeCallbacks(tickRunnable);
        this.duration = duration;
        this.startTime = SystemClock.uptimeMillis();
        this.progress = 0;
        this.lastSeconds = -1;
        this.running = true;
        tick();
    }

    private void tick() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        int remain = (int) Math.max(0, duration - elapsed);
        // A duration of 0 or less shows a full ring at once, and remain is 0, so the first tick
        // ends the timer.
        progress = duration <= 0 ? 1 : Math.min(1f, elapsed * 1f / duration);
        // Ceiling division: remain 2500 gives (2500+999)/1000 = 3 and remain 1 gives 1. Only 0
        // gives 0, so the listener sees 0 once, when time is up.
        int seconds = (remain + TICK - 1) / TICK;
        if (seconds != lastSeconds) {
            lastSeconds = seconds;
            if (onTimeChangeListener != null) {
                onTimeChangeListener.onTimeChange(seconds);
            }
        }
        invalidate();
        // Ends without reposting, leaving progress at 1 and the last report at 0.
        if (remain == 0) {
            running = false;
            return;
        }
        // The listener runs before this check, so a listener that calls stop() prevents the
        // repost.
        if (running) {
            handler.postDelayed(tickRunnable, FRAME);
        }
    }

    /**
     * 停止计时，保留当前进度
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * 恢复初始状态
     */
    public void init() {
        stop();
        progress = 0;
        lastSeconds = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 1/20 of the smaller side and at least 2 px; for example, 200x200 gives 10.
        // The oval is inset by half the stroke so the ring stays inside the padding.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 20f);
        paint.setStrokeWidth(stroke);
        oval.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(backgroundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // -90 degrees starts at 12 o'clock; progress 0.25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }

    public interface OnTimeChangeListener {
        /**
         * @param seconds 剩余秒数
         */
        void onTimeChange(int seconds);
    }
}
