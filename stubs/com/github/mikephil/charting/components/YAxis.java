/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): a vertical axis (left or right),
 * with an optional line at zero.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
