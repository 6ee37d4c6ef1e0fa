/*
 * Draws an underline beneath the first occurrence of "Wind" in the view's own text, on top of the
 * normal TextView rendering. onDraw lets the superclass paint the text first and then calls
 * drawLine. drawLine finds the word's offset and asks the text Layout for that line's bounds and
 * the word's start x. It sums the advance widths of the word's four characters and strokes a
 * horizontal line at the bottom of the line bounds, shifted by the left and top padding. It also
 * logs several font and size measurements through LogUtils, and draws nothing when the word is
 * absent.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zendabex.student.utils.LogUtils;

public class TestTextView extends AppCompatTextView {


    String string = "It is a cloud winter morning and the Wind is blowing strongly.";

    public TestTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Relies on getLayout() being non-null, which holds here because it is only called from onDraw
     * after the superclass has laid out and drawn the text.
     */
    private void drawLine(Canvas canvas) {
        TextPaint paint = getPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int baseLine = getHeight() / 2;
        float baseLineBottom = metrics.bottom;
        float baseLineTop = metrics.top;

        // indexOf is case-sensitive and returns the first match, so "wind" or a second "Wind" is
        // never underlined.
        int index = getText().toString().indexOf("Wind");
        if (index < 0) {
            return;
        }

        float[] widths = new float[getText().toString().length()];

        // getTextWidths fills one advance width per character, so widths[i] lines up with
        // character offset i of the text.
        paint.getTextWidths(getText().toString(), widths);

        int width1 = getWidth() - getPaddingLeft() - getPaddingRight();

        int lineHeight = (int) (metrics.bottom - metrics.top);

        Layout layout = getLayout();
        Rect rect1 = new Rect();
        // Line bounds come from the Layout in content coordinates without padding, which is why
        // getPaddingTop and getPaddingLeft are added before drawing.
        int line0 = layout.getLineForOffset(index);
        layout.getLineBounds(line0, rect1);
        //计算 Wind 的顶部和底部的y轴坐标
        int yAxisTop = rect1.top;
        int yAxisBottom = rect1.bottom;

        int width = 0;

        // Four iterations cover the four letters of "Wind". The compound += narrows to int after
        // each addition, so fractions are dropped step by step: 10.6 + 8.6 gives 19, and adding
        // 9.6 then gives 28.
        for (int i = index; i < index + 4; i++) {
            width += widths[i];
        }
        //计算 Wind 的左侧和右侧的x坐标
        int xAxisLeft = (int) layout.getPrimaryHorizontal(index);
        layout.getSecondaryHorizontal(index);
        float xAxisRight = xAxisLeft + widths[index];

        LogUtils.e("yAxisTop:" + yAxisTop + "yAxisBottom:" + yAxisBottom + "xAxisLeft:" + xAxisLeft + "xAxisRight:" + xAxisRight);

        // The y value is the bottom of the whole text line, including descent and any line
        // spacing, not the glyph baseline. The left padding is added to endX only inside the
        // drawLine call.
        float startX = getPaddingLeft() + xAxisLeft;
        float endX = xAxisLeft + width;
        float startY = getPaddingTop() + yAxisBottom;
        float endY = getPaddingTop() + yAxisBottom;
        canvas.drawLine(startX,
                startY,
                getPaddingLeft() + endX,
                endY, paint);


        LogUtils.e("lineHeight:" + lineHeight + "         height:" + getHeight());
        Rect rect = new Rect();


        // getTextBounds measures characters 0 up to the end of "Wind" as one unbroken run and
        // ignores wrapping. The ceil below estimates how many content widths that run spans: w =
        // 900 with a 400 px content width gives 2.25, rounded up to 3.
        paint.getTextBounds(getText().toString(), 0, index + 4, rect);

        int w = rect.width();
        int h = rect.height();


        LogUtils.e("beforeLines:" + w / width1);

        int lines = (int) Math.ceil(w * 1.0f / (getWidth() - getPaddingLeft() - getPaddingRight()));
        float a = metrics.ascent;
        float d = metrics.descent + h;

        float x = metrics.top;

        LogUtils.e("w:" + w + "     h:" + h + "  lines:" + lines + "  descent:" + d + " bottom:" + (h + metrics.bottom));

        LogUtils.e("getLineSpacingExtra():" + getLineSpacingMultiplier());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calling super first paints the text, so the underline is drawn over it rather than
        // hidden beneath it.
        super.onDraw(canvas);

        drawLine(canvas);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
