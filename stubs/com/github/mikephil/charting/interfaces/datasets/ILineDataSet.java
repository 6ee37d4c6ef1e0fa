/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): a series drawn as a line with a
 * circle on each entry.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();
}
