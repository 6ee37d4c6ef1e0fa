/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a FrameLayout holding a
 * content view and, behind it, a menu view (the first and second child the layout gives it).
 * showMenu slides the content aside (to the right in LEFT mode) leaving it the behind offset
 * visible, so the menu shows; showContent slides it back. A tap on the content while the menu
 * shows closes the menu. The open, close and closed listeners are called as it slides.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only showMenu, showContent, toggle and a tap on the shown content move the content, and always
 * to the right. This is unlike SlidingMenu, which also opens and closes with a swipe. The mode,
 * sliding, touch mode, shadow width and fade settings are stored but never read here.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int DURATION = 250;

    public interface OnOpenListener {

        void onOpen();
    }

    public interface OnCloseListener {

        void onClose();
    }

    public interface OnClosedListener {

        void onClosed();
    }

    private View content;
    private View menu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private int shadowWidth;
    private float fadeDegree;
    private boolean fadeEnabled;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            content = getChildAt(0);
            menu = getChildAt(1);
            removeView(menu);
            addView(menu, 0);
            menu.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menu != null) {
            int width = Math.max(0, getMeasuredWidth() - behindOffset);
            menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (menuShowing && content != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() >= content.getLeft() + content.getTranslationX()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnClosedListener(OnClosedListener onClosedListener) {
        this.onClosedListener = onClosedListener;
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (menuShowing || content == null) {
            return;
        }
        menuShowing = true;
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
        menu.setVisibility(VISIBLE);
        content.animate().translationX(getWidth() - behindOffset).setDuration(DURATION);
    }

    public void showContent() {
        if (!menuShowing || content == null) {
            return;
        }
        menuShowing = false;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        content.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    menu.setVisibility(INVISIBLE);
                    if (onClosedListener != null) {
                        onClosedListener.onClosed();
                    }
                }
            }
        });
    }
}
