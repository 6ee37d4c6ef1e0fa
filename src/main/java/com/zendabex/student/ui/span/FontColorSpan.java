/*
 * Span that sets the paint to one fixed colour both when its text is drawn and when it is
 * measured.
 */
package com.zendabex.student.ui.span;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontColorSpan extends MetricAffectingSpan {

    private int mColor;

    public FontColorSpan(int color) {
        super();
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(mColor);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setColor(mColor);
    }
}
