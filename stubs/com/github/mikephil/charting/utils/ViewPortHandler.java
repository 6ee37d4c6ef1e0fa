/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the area of a chart where its data
 * is drawn (in pixels of the view).
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
