/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): a line chart. Each data set is a
 * line through its entries in its color, a circle on each entry (in the circle color, hollow
 * unless the hole is turned off) and the entry's value text above it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] dataXRange() {
        float[] range = entryXRange();
        if (getXAxis().isAxisMinCustom()) {
            range[0] = getXAxis().getAxisMinimum();
        }
        return range;
    }

    @Override
    protected void drawData(Canvas canvas, float yMin, float yMax) {
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = xToPixel(entry.getX());
                float y = yToPixel(yMin + (entry.getY() - yMin) * phaseY, yMin, yMax);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width is fixed at 1 dp here, whereas MPAndroidChart draws the line with the
            // data set's line width, which defaults to 2.5 dp.
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);

            float radius = set.getCircleRadius() * density;
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = xToPixel(entry.getX());
                float y = yToPixel(yMin + (entry.getY() - yMin) * phaseY, yMin, yMax);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    // The hole here is always white and half the circle's radius, while
                    // MPAndroidChart takes the hole color and hole radius from the data set.
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, s, entry, x, y - radius - 3 * density);
                }
            }
        }
    }
}
