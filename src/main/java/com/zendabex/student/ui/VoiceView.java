/*
 * Draws a voice-level wave as six stacked quadratic-curve strokes across the view. initPoint
 * places five anchor points on the horizontal midline at fixed fractions of the width. It also
 * places five control points between them, alternating above and below by an amount scaled by the
 * voice level. onDraw strokes six paths with falling alpha and colours interpolated between two
 * RGB triples, each later pass pulling the control points further toward and past the midline.
 * setVoice and setVoice1 recompute the points from the measured size and request a redraw, and
 * clear suppresses the next draw.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zendabex.student.R;

public class VoiceView extends View {

    /**
     * Anchor endpoints of each curve segment, all on the vertical midline.
     */
    Point [] points;

    /**
     * Control points, one per anchor. Even indices sit above the midline and odd indices below it.
     */
    Point [] helpPoints;

    boolean isClear;

    Paint paint = new Paint();

    /**
     * Taken from the measured size at the last initPoint call. In the constructor the view is not
     * yet measured, so both are 0 until setVoice or setVoice1 runs after layout.
     */
    int width;
    int heigh;

    /**
     * Start (r1, g1, b1) and end (r2, g2, b2) colours for the six-pass gradient, changeable
     * through setColor.
     */
    int r1 = 17;
    int g1 = 142;
    int b1 = 253;
    int r2 = 42;
    int g2 = 178;
    int b2 = 253;

    /**
     * Reapplied on every draw, with stroke style and width 5. The colour set here is overwritten
     * on each pass.
     */
    private void initPaint() {
        paint.setColor(getResources().getColor(R.color.bgc_2eb2fd));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    public VoiceView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        initPoint(50);
    }

    private void initPoint(int voice) {
        width = getMeasuredWidth();
        heigh = getMeasuredHeight();

        points = new Point[5];
        // The x positions are fractions of a 1080-wide design. At width 540 they come out as 36,
        // 141, 336, 481 and 540.
        points[0] = new Point((int) (72 * width / 1080f),heigh /2);
        points[1] = new Point((int) (282 * width / 1080f),heigh /2);
        points[2] = new Point((int) (672 * width / 1080f),heigh /2);
        points[3] = new Point((int) (962 *width / 1080f),heigh /2);
        points[4] = new Point(width,heigh /2);

        helpPoints = new Point[5];
        // voice / 100 is capped at 1. For example, voice 50 gives 0.5.
        double temp = voice / 100f;
        if(temp > 1){
            temp = 1;
        }
        // The factors 0.3, 1, 1.8, 1 and 0.5 scale temp * heigh / 2. With heigh 200 and temp 0.5,
        // the offsets are 15, 50, 90, 50 and 25, giving y values of 85, 150, 10, 150 and 75.
        helpPoints[0] = new Point(points[0].x/2, (int) (heigh/2 - (0.3 * temp * heigh /2)));
        helpPoints[1] = new Point((points[1].x - points[0].x) /2 + points[0].x, (int) (heigh/2 + (heigh * temp ) /2));
        helpPoints[2] = new Point((points[2].x - points[1].x) /2 + points[1].x, (int) (heigh/2 - (1.8 * temp * heigh) /2));
        helpPoints[3] = new Point((points[3].x - points[2].x) /2 + points[2].x, (int) (heigh/2 + (heigh * temp ) /2));
        helpPoints[4] = new Point((points[4].x - points[3].x) /2 + points[3].x, (int) (heigh/2 - (temp * 0.5 * heigh) /2));
    }

    /**
     * The next onDraw returns without drawing, leaving the view blank once, and resets the flag so
     * the following draw shows the wave again.
     */
    public void clear(){
        isClear = true;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isClear){
            isClear = false;
            return;
        }
        initPaint();
        Path path = new Path();
        // Alpha is 255 * (6 - i) / 6, truncated: 255, 212, 170, 127, 85 and 42. The colour
        // fraction (i + 1) / 6 reaches the end colour on the last pass, so r is 17 + 25 / 6 = 21
        // on pass 0.
        for(int i =0; i< 6 ;i++) {
            path.reset();
            path.moveTo(0,heigh / 2);
            paint.setColor(Color.argb((int)((255 *(6-i)/6f)),
                    (int) (r1 + (r2 - r1 ) * (i+1) /6f),
                    (int) (g1 + (g2 - g1 ) * (i +1) /6f),
                    (int) (b1 + (b2 - b1 ) * (i +1)/6f)));

            for (int j = 0; j < points.length; j++) {
                if(helpPoints[j] == null){
                    return;
                }
               // The first pass uses the control points exactly as initPoint computed them.
               if(i==0){
                   path.quadTo(helpPoints[j].x, helpPoints[j].y, points[j].x, points[j].y);
                   continue;
               }

               // Later passes move each control point by (i + 1) / upSpecial of its distance to
               // the midline. Pass 1 moves it halfway. Pass 3 moves it 1.25 times, crossing the
               // line. Pass 5 moves it twice, mirroring it to the other side.
               float upSpecial = 0;
               if(i == 2 || i==1){
                   upSpecial = 4;
               }else if(i == 3){
                   upSpecial = 3.2f;
               }else if(i==4 || i==5){
                   upSpecial = 3;
               }

                if(helpPoints[j] != null && points[j] != null){
                    // With the example y of 10 at j = 2 on a midline of 100, pass 1 gives 10 + 90
                    // * 0.5 = 55 and pass 5 gives 10 + 180 = 190.
                    if(j % 2 ==0) {
                        path.quadTo(helpPoints[j].x, helpPoints[j].y - (helpPoints[j].y - points[j].y)*(i + 1) / upSpecial, points[j].x, points[j].y);
                    }else{
                        path.quadTo(helpPoints[j].x, helpPoints[j].y + (points[j].y - helpPoints[j].y)*(i + 1) / upSpecial, points[j].x, points[j].y);
                    }
                }
            }
            canvas.drawPath(path,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only stores the values. The new colours appear on the next draw, since no invalidate is
     * requested here.
     */
    public void setColor(int r1,int g1,int b1,int r2,int g2,int b2){
        this.r1 = r1;
        this.g1 = g1;
        this.b1 = b1;
        this.r2 = r2;
        this.g2 = g2;
        this.b2 = b2;
    }

    /**
     * setOnClickListener makes the view clickable, so clickability is turned off again when the
     * view is not visible.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);

        if(getVisibility() != View.VISIBLE){
            setClickable(false);
        }
    }

    /**
     * Clickability follows visibility: clickable only when VISIBLE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if(visibility == View.VISIBLE){
            setClickable(true);
        }else{
            setClickable(false);
        }
    }

    /**
     * The level is tripled before the cap, so 33 gives 0.99 and 34 or more gives full amplitude.
     * postInvalidate lets this be called off the UI thread. It is synchronized on the view, unlike
     * setVoice1.
     */
    public synchronized void setVoice(int voice){
        initPoint(voice *3);
        postInvalidate();
    }

    /**
     * Passes the level unscaled, so full amplitude needs 100 or more.
     */
    public void setVoice1(int voice){
        initPoint(voice);
        postInvalidate();
    }
}
