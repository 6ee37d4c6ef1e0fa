/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the base of the line and bar
 * charts, a View that draws the data it is given with Canvas: the grid lines and labels of the
 * left axis, the x labels at the bottom, the border, the data (by the subclass), the value
 * texts and the legend, or the "no data" text. It shows a window of x values (the whole data,
 * narrowed by zoom / setVisibleXRange and placed by moveViewToX) that a horizontal drag moves,
 * and animates the data in along x or y.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View {

    private static final int DEFAULT_HEIGHT_DP = 200;
    private static final float AXIS_TEXT_SIZE_DP = 10f;

    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final float density;
    /** Share of the data shown, along x and along y (animations move them from 0 to 1). */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    /** The x values shown: from visibleLeft, visibleSpan wide. */
    protected float visibleLeft;
    protected float visibleSpan;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground;
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum;
    private float zoomX = 1f;
    private float viewLeft = Float.NEGATIVE_INFINITY;
    private float lastTouchX;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** The smallest and largest x of the data, including the room its marks take. */
    protected abstract float[] dataXRange();

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas, float yMin, float yMax);

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    /**
     * The pinch, double-tap and x/y scale flags are only stored in this stub, and no gesture
     * zooms; in MPAndroidChart they steer its pinch and double-tap zooming.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        this.visibleXRangeMinimum = minXRange;
        this.visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The description is kept but never drawn here, whereas MPAndroidChart draws its text at the
     * lower right of the chart.
     */
    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Only scaleX counts in this stub: scaleY and the point (x, y) are ignored, so the view never
     * zooms along y or about a point, unlike MPAndroidChart. Factors multiply, so calling zoom(2,
     * …) twice leaves a quarter of the x data visible.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        if (scaleX > 0) {
            zoomX *= scaleX;
        }
        invalidate();
    }

    public void moveViewToX(float xValue) {
        this.viewLeft = xValue;
        invalidate();
    }

    public void animateX(int durationMillis) {
        animatePhase(durationMillis, true);
    }

    public void animateY(int durationMillis) {
        animatePhase(durationMillis, false);
    }

    private void animatePhase(int durationMillis, final boolean alongX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (alongX) {
                    phaseX = (float) animation.getAnimatedValue();
                } else {
                    phaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        if (alongX) {
            phaseX = 0f;
        } else {
            phaseY = 0f;
        }
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(DEFAULT_HEIGHT_DP * density);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * This stub handles only horizontal drags, and only while part of the data lies outside the
     * window; taps do not highlight entries and a released drag does not fling, unlike
     * MPAndroidChart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] range = hasData() ? dataXRange() : null;
        if (range == null || visibleSpan >= range[1] - range[0]) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                RectF content = viewPortHandler.getContentRect();
                if (content.width() > 0) {
                    viewLeft = visibleLeft - (event.getX() - lastTouchX) * visibleSpan / content.width();
                    lastTouchX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    protected boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }

        float[] xRange = dataXRange();
        float fullSpan = Math.max(xRange[1] - xRange[0], 1e-3f);
        float span = fullSpan / zoomX;
        if (visibleXRangeMaximum > 0 && span > visibleXRangeMaximum) {
            span = visibleXRangeMaximum;
        }
        if (span < visibleXRangeMinimum) {
            span = visibleXRangeMinimum;
        }
        visibleSpan = Math.min(span, fullSpan);
        visibleLeft = Math.max(xRange[0], Math.min(viewLeft, xRange[1] - visibleSpan));

        float[] yRange = yRange();
        float axisTextSize = AXIS_TEXT_SIZE_DP * density;
        paint.setTextSize(axisTextSize);
        float lineHeight = paint.getFontSpacing();

        float left = 10 * density;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left = Math.max(left, widestYLabel(yRange) + 8 * density);
        }
        float right = 10 * density;
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right = Math.max(right, widestYLabel(yRange) + 8 * density);
        }
        float bottom = 4 * density;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            bottom += lineHeight * maxXLabelLines() + 4 * density;
        }
        if (legend.isEnabled()) {
            bottom += lineHeight + 4 * density;
        }
        float top = 6 * density + maxValueTextSize() * density;
        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft() + left, getPaddingTop() + top,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxes(canvas, content, yRange);
        drawXAxis(canvas, content, xRange);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(borderColor);
            canvas.drawRect(content, paint);
        }

        canvas.save();
        canvas.clipRect(content.left, getPaddingTop(), content.right, content.bottom);
        drawData(canvas, yRange[0], yRange[1]);
        canvas.restore();

        if (legend.isEnabled()) {
            drawLegend(canvas, content, lineHeight);
        }
    }

    /** The lowest and highest value on the y axes: the data's, from the fixed minimum if set, with room above. */
    private float[] yRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        if (axisLeft.isAxisMinCustom()) {
            min = axisLeft.getAxisMinimum();
        }
        if (max <= min) {
            max = min + 1;
        }
        // Room is added only above the data here, 10% of the range; MPAndroidChart's YAxis by
        // default also adds 10% below when no minimum is set. Both y axes share this one range and
        // the left axis's minimum, whereas MPAndroidChart sizes each axis from its own settings.
        max += (max - min) * 0.1f;
        return new float[]{min, max};
    }

    protected float xToPixel(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - visibleLeft) / visibleSpan * content.width();
    }

    protected float yToPixel(float y, float yMin, float yMax) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /** The value text of an entry, drawn centered at (x, y) in the data set's value color and size. */
    protected void drawValue(Canvas canvas, IDataSet set, int dataSetIndex, Entry entry, float x, float y) {
        IValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(entry.getY(), entry, dataSetIndex, viewPortHandler)
                : format(entry.getY());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, paint);
    }

    private void drawYAxes(Canvas canvas, RectF content, float[] yRange) {
        // Labels split the range evenly by the left axis's label count, and the right axis labels
        // the same values; MPAndroidChart instead rounds the label interval to a significant step
        // unless the count is forced.
        int count = Math.max(2, axisLeft.getLabelCount());
        float step = (yRange[1] - yRange[0]) / (count - 1);
        paint.setTextSize(AXIS_TEXT_SIZE_DP * density);
        for (int i = 0; i < count; i++) {
            float value = yRange[0] + step * i;
            float y = yToPixel(value, yRange[0], yRange[1]);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density / 2);
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            drawYLabel(canvas, axisLeft, value, content.left - 4 * density, y, Paint.Align.RIGHT);
            drawYLabel(canvas, axisRight, value, content.right + 4 * density, y, Paint.Align.LEFT);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yRange[0] <= 0 && yRange[1] >= 0) {
            float y = yToPixel(0, yRange[0], yRange[1]);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    private void drawYLabel(Canvas canvas, YAxis axis, float value, float x, float y, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        canvas.drawText(yLabel(axis, value), x + axis.getXOffset() * density, y + paint.getTextSize() / 3, paint);
    }

    private String yLabel(YAxis axis, float value) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, axis) : format(value);
    }

    private float widestYLabel(float[] yRange) {
        float widest = 0;
        int count = Math.max(2, axisLeft.getLabelCount());
        float step = (yRange[1] - yRange[0]) / (count - 1);
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, paint.measureText(yLabel(axisLeft, yRange[0] + step * i)));
        }
        return widest;
    }

    /**
     * X labels always go below the content in this stub, while MPAndroidChart's XAxis sits at the
     * top unless setPosition places it elsewhere.
     */
    private void drawXAxis(Canvas canvas, RectF content, float[] xRange) {
        if (!xAxis.isEnabled()) {
            return;
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        float[] entryRange = entryXRange();
        float step = labelStep();
        float first = (float) Math.ceil(Math.max(visibleLeft, entryRange[0]) / step) * step;
        float last = Math.min(visibleLeft + visibleSpan, entryRange[1]);
        paint.setTextSize(AXIS_TEXT_SIZE_DP * density);
        float lineHeight = paint.getFontSpacing();
        for (float x = first; x <= last + 1e-3f; x += step) {
            float px = xToPixel(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(density / 2);
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                String[] lines = xLabel(x).split("\n");
                for (int i = 0; i < lines.length; i++) {
                    canvas.drawText(lines[i], px + xAxis.getXOffset() * density,
                            content.bottom + 4 * density + lineHeight * (i + 1) - paint.descent(), paint);
                }
            }
        }
    }

    private float labelStep() {
        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        int count = Math.max(1, xAxis.getLabelCount());
        float step = granularity;
        while (visibleSpan / step > count) {
            step += granularity;
        }
        return step;
    }

    private String xLabel(float x) {
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(x, xAxis) : format(x);
    }

    private int maxXLabelLines() {
        float[] entryRange = entryXRange();
        int lines = 1;
        float step = visibleSpan > 0 ? labelStep() : 1f;
        float first = (float) Math.ceil(Math.max(visibleLeft, entryRange[0]) / step) * step;
        float last = Math.min(visibleLeft + visibleSpan, entryRange[1]);
        for (float x = first; x <= last + 1e-3f; x += step) {
            lines = Math.max(lines, xLabel(x).split("\n").length);
        }
        return lines;
    }

    /** The smallest and largest x of the entries. */
    protected float[] entryXRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                min = Math.min(min, x);
                max = Math.max(max, x);
            }
        }
        return new float[]{min, max};
    }

    private float maxValueTextSize() {
        float size = 0;
        for (IDataSet set : data.getDataSets()) {
            if (set.isDrawValuesEnabled()) {
                size = Math.max(size, set.getValueTextSize());
            }
        }
        return size;
    }

    private void drawLegend(Canvas canvas, RectF content, float lineHeight) {
        float x = content.left;
        float y = getHeight() - getPaddingBottom() - 4 * density - paint.descent();
        float box = paint.getTextSize() * 0.8f;
        for (IDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + 4 * density;
            if (set.getLabel() != null) {
                paint.setColor(legend.getTextColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), x, y, paint);
                x += paint.measureText(set.getLabel()) + 10 * density;
            }
        }
    }

    protected static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
