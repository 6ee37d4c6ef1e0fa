/*
 * Stand-in for AutoLayout (com.zhy.autolayout): scales sizes given in pixels of the design
 * (1080x1920) to the screen, widths by the screen's width and heights by its height. auto(View)
 * scales one view (its fixed width/height, margins, padding and, for a TextView, its text size)
 * once; the screen size comes from the view's resources, or from the system's for the
 * getPercent*Size helpers.
 */
package com.zhy.autolayout.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The design size is fixed at 1080x1920 here, unlike AutoLayout, which reads it from meta-data in
 * the app's manifest.
 */
public class AutoUtils {

    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    private static final Set<View> scaledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static final Set<View> scaledTexts = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static void auto(View view) {
        if (!scaledViews.add(view)) {
            return;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = scale(params.width, metrics.widthPixels, DESIGN_WIDTH);
            }
            if (params.height > 0) {
                params.height = scale(params.height, metrics.heightPixels, DESIGN_HEIGHT);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = scale(margins.leftMargin, metrics.widthPixels, DESIGN_WIDTH);
                margins.rightMargin = scale(margins.rightMargin, metrics.widthPixels, DESIGN_WIDTH);
                margins.topMargin = scale(margins.topMargin, metrics.heightPixels, DESIGN_HEIGHT);
                margins.bottomMargin = scale(margins.bottomMargin, metrics.heightPixels, DESIGN_HEIGHT);
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scale(view.getPaddingLeft(), metrics.widthPixels, DESIGN_WIDTH),
                scale(view.getPaddingTop(), metrics.heightPixels, DESIGN_HEIGHT),
                scale(view.getPaddingRight(), metrics.widthPixels, DESIGN_WIDTH),
                scale(view.getPaddingBottom(), metrics.heightPixels, DESIGN_HEIGHT));
        autoTextSize(view);
    }

    public static void autoTextSize(View view) {
        if (!(view instanceof TextView) || !scaledTexts.add(view)) {
            return;
        }
        TextView textView = (TextView) view;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getTextSize() * metrics.heightPixels / DESIGN_HEIGHT);
    }

    public static int getPercentWidthSize(int size) {
        return scale(size, Resources.getSystem().getDisplayMetrics().widthPixels, DESIGN_WIDTH);
    }

    public static int getPercentHeightSize(int size) {
        return scale(size, Resources.getSystem().getDisplayMetrics().heightPixels, DESIGN_HEIGHT);
    }

    /**
     * Keeps any nonzero size at least 1 pixel in magnitude: for example, 1 on a 720-wide screen
     * gives 720/1080 = 0, which becomes 1. AutoLayout's own percent helpers truncate such a size
     * to 0.
     */
    private static int scale(int size, int screen, int design) {
        int scaled = (int) ((long) size * screen / design);
        if (scaled == 0 && size != 0) {
            return size > 0 ? 1 : -1;
        }
        return scaled;
    }
}
