/*
 * Ring progress view: a faint full ring under a coloured arc that starts at the top and covers
 * stepnumber/maxstepnumber of 360 degrees. update animates the sweep from 0 to that angle with a
 * ValueAnimator. onDraw sizes the stroke and the oval from the view's current bounds.
 */
package com.zendabex.student.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：底色圆环上按 当前步数/总步数 画出进度弧
 */
public class CircleBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * By default the ring is the progress green at a low alpha.
     */
    private int backgroundColor = Color.parseColor("#332ae095");
    private int color = Color.parseColor("#2ae095");
    private int maxstepnumber;
    private float sweepAngle;
    private ValueAnimator animator;

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 设置圆环底色
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    /**
     * 设置进度颜色
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Has to be set before update; a value of 0 or less always gives an empty arc.
     */
    public void setMaxstepnumber(int maxstepnumber) {
        this.maxstepnumber = maxstepnumber;
    }

    /**
     * 更新进度
     *
     * @param stepnumber 当前步数
     * @param time       动画时长（毫秒）
     */
    public void update(int stepnumber, int time) {
        // Example: max 8 and step 2 give 90 degrees. Steps above the max are clamped, so 10 of 8
        // draws a full ring.
        float target = maxstepnumber <= 0 ? 0 : 360f * Math.min(stepnumber, maxstepnumber) / maxstepnumber;
        // Cancelling the previous animator keeps an earlier update from overwriting sweepAngle.
        // Every update restarts from 0, not from the angle currently shown.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, target);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the shorter side and at least 2 px, so a 120 px view gets a
        // 10 px stroke. The oval is inset by the padding plus half the stroke, so the stroke stays
        // inside the view.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(backgroundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color);
        // -90 starts the arc at 12 o'clock, and a positive sweep draws clockwise.
        canvas.drawArc(oval, -90, sweepAngle, false, paint);
    }
}
