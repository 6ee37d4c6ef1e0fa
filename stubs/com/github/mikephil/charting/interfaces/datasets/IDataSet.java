/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): a series of entries with the way
 * its values are drawn.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    void setValueTextColor(int color);

    int getValueTextColor();

    void setValueTextSize(float size);

    float getValueTextSize();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();
}
