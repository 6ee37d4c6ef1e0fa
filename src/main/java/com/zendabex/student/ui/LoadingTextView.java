/*
 * Shows the view's text followed by 0 to 3 dots that change every 400 ms while loading. setText
 * records the caller's text as baseText only when not running. That lets start() redraw baseText
 * plus dots through super.setText without losing it, and lets stop() restore it. The runnable
 * reposts itself until stop() or detaching removes it.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字后面跟着循环变化的省略号，表示正在加载
 */
public class LoadingTextView extends AppCompatTextView {

    private static final int INTERVAL = 400;

    private CharSequence baseText;
    private int dotCount;
    private boolean running;

    private final Runnable dotRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles 0,1,2,3,0, so at most three dots are shown.
            dotCount = (dotCount + 1) % 4;
            showDots();
            postDelayed(this, INTERVAL);
        }
    };

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A setText from outside during animation is shown until the next tick, but baseText keeps
        // the earlier text.
        if (!running) {
            baseText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    private void showDots() {
        StringBuilder builder = new StringBuilder(baseText == null ? "" : baseText);
        for (int i = 0; i < dotCount; i++) {
            builder.append('.');
        }
        super.setText(builder, BufferType.NORMAL);
    }

    public void start() {
        // Removing first keeps a repeated start() from running two posting loops at once.
        removeCallbacks(dotRunnable);
        running = true;
        dotCount = 0;
        showDots();
        postDelayed(dotRunnable, INTERVAL);
    }

    public void stop() {
        removeCallbacks(dotRunnable);
        running = false;
        super.setText(baseText, BufferType.NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(dotRunnable);
    }
}
