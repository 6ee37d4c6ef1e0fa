/*
 * Draws three overlapping sine lines whose height follows a 0–100 volume and whose phase advances
 * while animating. Each onDraw advances the phase by moveSpeed times the elapsed wall-clock time,
 * and eases the amplitude a fifth of the way toward the volume. It then traces each line across
 * the width. While running it schedules its own next frame, so startAnim and stopAnim only switch
 * that loop on and off.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量波浪线：振幅随音量变化，录音时波浪横向移动
 */
public class WaveLineView extends View {

    /**
     * LINE_ALPHAS and LINE_FREQUENCIES are indexed by line number, so each needs LINE_COUNT
     * entries.
     */
    private static final int LINE_COUNT = 3;
    private static final int[] LINE_ALPHAS = {255, 140, 70};
    private static final float[] LINE_FREQUENCIES = {1.5f, 2f, 2.5f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int backGroundColor = Color.WHITE;
    private int lineColor = Color.parseColor("#2bc6ff");
    /**
     * 音量 0~100
     */
    private int volume;
    /**
     * 当前振幅（向音量平滑过渡）
     */
    private float amplitude;
    /**
     * 移动速度：每秒移动的角度
     */
    private float moveSpeed = 290;
    private float phase;
    private long lastFrameTime;
    private boolean running;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setVolume(int volume) {
        // Clamped to the range: 150 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public void setBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
        invalidate();
    }

    public void startAnim() {
        running = true;
        // Reset so the first frame after starting does not add the idle time to the phase.
        lastFrameTime = System.currentTimeMillis();
        postInvalidateOnAnimation();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backGroundColor);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (running) {
            phase += moveSpeed * (now - lastFrameTime) / 1000f;
        }
        lastFrameTime = now;
        float target = volume / 100f;
        // Closes 20% of the gap per frame: going from 0 to volume 100 gives 0.2, then 0.36, then
        // 0.488. When stopped, it only moves on redraws.
        amplitude += (target - amplitude) * 0.2f;

        float centerY = height / 2f;
        float maxAmplitude = height / 2f * 0.9f;
        paint.setStrokeWidth(Math.max(2, height / 60f));
        for (int line = 0; line < LINE_COUNT; line++) {
            path.reset();
            // Samples every 4 px; a width not divisible by 4 ends the path short of the right
            // edge.
            for (int x = 0; x <= width; x += 4) {
                float t = x / (float) width;
                // 两端收拢的包络
                float envelope = (float) Math.pow(4 * t * (1 - t), 2);
                double angle = Math.toRadians(phase * (line + 1) / 2f) + t * Math.PI * 2 * LINE_FREQUENCIES[line];
                // The amplitude is floored at 0.02 so silence still shows a faint wave; the peak
                // is 90% of half the height.
                float y = centerY + (float) Math.sin(angle) * envelope * maxAmplitude * Math.max(amplitude, 0.02f);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // setColor also resets alpha, so setAlpha must come after it.
            paint.setColor(lineColor);
            paint.setAlpha(LINE_ALPHAS[line]);
            canvas.drawPath(path, paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
