/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): a series drawn as bars.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int barShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /**
     * No drawing code shown reads this color, whereas MPAndroidChart uses it for bar shadows when
     * the chart turns them on.
     */
    public void setBarShadowColor(int color) {
        this.barShadowColor = color;
    }

    public int getBarShadowColor() {
        return barShadowColor;
    }
}
