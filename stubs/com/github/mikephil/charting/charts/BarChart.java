/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): a bar chart. Each entry is a bar
 * (the data's bar width, in units of x) from the bottom of the chart up to its value, in its
 * data set's color, with the value text above it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] dataXRange() {
        float[] range = entryXRange();
        float half = data.getBarWidth() / 2;
        range[0] = getXAxis().isAxisMinCustom() ? getXAxis().getAxisMinimum() : range[0] - half;
        range[1] += half;
        return range;
    }

    @Override
    protected void drawData(Canvas canvas, float yMin, float yMax) {
        List<BarDataSet> sets = data.getDataSets();
        float half = data.getBarWidth() / 2;
        float base = yToPixel(yMin, yMin, yMax);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float top = yToPixel(yMin + (entry.getY() - yMin) * phaseY, yMin, yMax);
                float left = xToPixel(entry.getX() - half);
                float right = xToPixel(entry.getX() + half);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(left, top, right, base, paint);
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, s, entry, (left + right) / 2, top - 3 * density);
                }
            }
        }
    }
}
