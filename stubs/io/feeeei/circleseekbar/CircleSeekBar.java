/*
 * Stand-in for CircleSeekBar (io.feeeei.circleseekbar): a round progress view. It draws the
 * whole circle in the unreached color and, from the top clockwise, the arc of the current
 * progress (out of the maximum) in the reached color, with a round pointer at its end when the
 * pointer radius is above 0.
 */
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view only draws. It takes no touch input and has no change listener, unlike CircleSeekBar,
 * whose pointer the user drags to set the progress.
 */
public class CircleSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int reachedColor = Color.rgb(0x2d, 0xc9, 0xff);
    private int unreachedColor = Color.LTGRAY;
    private float reachedWidth = 10;
    private float unreachedWidth = 10;
    private float pointerRadius = 10;
    private int maxProcess = 100;
    private int curProcess;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReachedColor(int reachedColor) {
        this.reachedColor = reachedColor;
        invalidate();
    }

    public void setUnreachedColor(int unreachedColor) {
        this.unreachedColor = unreachedColor;
        invalidate();
    }

    public void setReachedWidth(float reachedWidth) {
        this.reachedWidth = reachedWidth;
        invalidate();
    }

    public void setUnreachedWidth(float unreachedWidth) {
        this.unreachedWidth = unreachedWidth;
        invalidate();
    }

    public void setPointerRadius(float pointerRadius) {
        this.pointerRadius = pointerRadius;
        invalidate();
    }

    public void setMaxProcess(int maxProcess) {
        this.maxProcess = maxProcess;
        invalidate();
    }

    public void setCurProcess(int curProcess) {
        this.curProcess = Math.max(0, Math.min(curProcess, maxProcess));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, height) : width;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, height) : height;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(Math.max(reachedWidth, unreachedWidth) / 2, pointerRadius);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        if (oval.width() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(unreachedColor);
        paint.setStrokeWidth(unreachedWidth);
        canvas.drawArc(oval, 0, 360, false, paint);

        float sweep = maxProcess <= 0 ? 0 : 360f * curProcess / maxProcess;
        paint.setColor(reachedColor);
        paint.setStrokeWidth(reachedWidth);
        canvas.drawArc(oval, -90, sweep, false, paint);

        if (pointerRadius > 0) {
            double angle = Math.toRadians(sweep - 90);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(oval.centerX() + (float) (oval.width() / 2 * Math.cos(angle)),
                    oval.centerY() + (float) (oval.height() / 2 * Math.sin(angle)), pointerRadius, paint);
        }
    }
}
