/*
 * Builds a navigation bar in code as a FrameLayout with three children: horizontal rows pinned to
 * the start and end, and a vertical column centered over the whole bar. Each add call appends to a
 * row or the column, and only clear removes earlier views, so replacing the items means calling
 * clear before adding again. Side buttons are icons or text labels, each with its own click
 * listener. The center column takes a title row, an optional subtitle and one listener for the
 * whole area. All sizes go through dp, so they scale with screen density.
 */
package com.zendabex.student.hybridsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendabex.student.hybridsdk.web.NavIcons;

/**
 * The native navigation bar of a hybrid page: buttons on the left and right, a title in the center,
 * all set by the page.
 */
public class NavgationView extends FrameLayout {

    public enum Side {
        LEFT,
        RIGHT
    }

    /**
     * Used for text labels, and for the title and subtitle when no textColor is given.
     */
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout centerLayout;

    public NavgationView(Context context) {
        this(context, null);
    }

    public NavgationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavgationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar is at least 48dp tall, and the rows use MATCH_PARENT height, so they fill it.
        setMinimumHeight(dp(48));
        leftLayout = newSideLayout();
        // START and END follow the layout direction, so in a right-to-left layout the left row
        // sits on the right.
        addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        rightLayout = newSideLayout();
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER);
        // The center column is added last, so it draws above the side rows, and it is centered on
        // the full width whatever the sides hold.
        addView(centerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private LinearLayout newSideLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    /**
     * Removes every item the page has set.
     */
    public void clear() {
        leftLayout.removeAllViews();
        rightLayout.removeAllViews();
        centerLayout.removeAllViews();
        // Setting a null listener does not undo the clickable flag that a listener turned on, so
        // setClickable(false) is needed to stop the empty center taking taps.
        centerLayout.setOnClickListener(null);
        centerLayout.setClickable(false);
    }

    /**
     * Adds an icon button on a side.
     */
    public void addItem(Side side, String contentDescription, int iconRes, OnClickListener listener) {
        ImageView icon = new ImageView(getContext());
        // An iconRes of 0, which the icon resolver returns for an unknown name, leaves an empty
        // image that still takes space and taps.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = dp(10);
        icon.setPadding(padding, padding, padding, padding);
        // A 44dp square with 10dp padding on each side leaves 24dp for the image.
        addToSide(side, icon, contentDescription, listener, new LinearLayout.LayoutParams(dp(44), dp(44)));
    }

    /**
     * Adds a text button on a side.
     */
    public void addItem(Side side, String contentDescription, String label, OnClickListener listener) {
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(TEXT_COLOR);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        // The label is 12dp wider on each side and takes the full height of the row.
        text.setPadding(dp(12), 0, dp(12), 0);
        addToSide(side, text, contentDescription, listener,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void addToSide(Side side, View item, String contentDescription, OnClickListener listener, LinearLayout.LayoutParams params) {
        // The content description is the text accessibility services announce for a button that
        // may show only an icon.
        item.setContentDescription(contentDescription);
        item.setOnClickListener(listener);
        // Any side but LEFT, null included, goes to the right row.
        if (side == Side.LEFT) {
            leftLayout.addView(item, params);
        } else {
            rightLayout.addView(item, params);
        }
    }

    /**
     * Sets the title area: a title, an optional subtitle and icon (by name), in textColor ("#rrggbb") if given.
     */
    public void addCenterItem(String title, String subtitle, String iconName, String textColor, OnClickListener listener) {
        // Null or empty keeps the default color. "#rrggbb" and "#aarrggbb" parse, while a string
        // such as "#12345" makes parseColor throw IllegalArgumentException and stops the call
        // before anything is added.
        int color = TextUtils.isEmpty(textColor) ? TEXT_COLOR : Color.parseColor(textColor);
        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(color);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A long title stays on one line and is cut with an ellipsis at its end.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleRow.addView(titleView);
        // An unknown or null name resolves to 0 and adds no icon; a known one adds a 16dp square
        // after the title.
        int iconRes = NavIcons.IconResolver.resolve(iconName);
        if (iconRes != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconRes);
            titleRow.addView(icon, new LinearLayout.LayoutParams(dp(16), dp(16)));
        }
        // Each call adds another title row, so two calls without clear stack two titles.
        centerLayout.addView(titleRow);
        // The subtitle uses the same color at 12sp, and only a non-empty subtitle adds a line.
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = new TextView(getContext());
            subtitleView.setText(subtitle);
            subtitleView.setTextColor(color);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            subtitleView.setSingleLine(true);
            centerLayout.addView(subtitleView);
        }
        // Replaces any earlier center listener, and a non-null listener makes the whole column
        // clickable.
        centerLayout.setOnClickListener(listener);
    }

    private int dp(int value) {
        // The cast truncates: at density 2.75, 10dp is 27.5 pixels and becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
