/*
 * Stand-in for ExpandableLayout (net.cachapa.expandablelayout): a FrameLayout that shows its
 * content unfolded (expanded) or folded to no height (collapsed), animating between the two
 * (300 ms unless the layout sets app:el_duration; collapsed unless it sets app:el_expanded).
 * The expansion listener gets the fraction shown (0-1) and the state (0 collapsed,
 * 1 collapsing, 2 expanding, 3 expanded).
 */
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Scales its measured height by an expansion fraction from 0 to 1, animates that fraction with a
 * ValueAnimator, and notifies the listener whenever the fraction or the state changes.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int COLLAPSED = 0;
    private static final int COLLAPSING = 1;
    private static final int EXPANDING = 2;
    private static final int EXPANDED = 3;

    public interface OnExpansionUpdateListener {

        void onExpansionUpdate(float expansionFraction, int state);
    }

    private int duration = 300;
    private float expansion;
    private int state;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("el_expanded".equals(attrs.getAttributeName(i))) {
                    expansion = attrs.getAttributeBooleanValue(i, false) ? 1 : 0;
                } else if ("el_duration".equals(attrs.getAttributeName(i))) {
                    duration = attrs.getAttributeIntValue(i, duration);
                }
            }
        }
        state = expansion == 0 ? COLLAPSED : EXPANDED;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height is scaled here; the library can also fold the width when its orientation
        // is set to horizontal.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        animateTo(1, true);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        animateTo(0, animate);
    }

    private void animateTo(final float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || expansion == target) {
            setExpansion(target, target == 0 ? COLLAPSED : EXPANDED);
            return;
        }
        final int movingState = target == 0 ? COLLAPSING : EXPANDING;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((float) animation.getAnimatedValue(), movingState);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    animator = null;
                    setExpansion(target, target == 0 ? COLLAPSED : EXPANDED);
                }
            }
        });
        state = movingState;
        animator.start();
    }

    private void setExpansion(float value, int newState) {
        boolean changed = value != expansion || newState != state;
        expansion = value;
        state = newState;
        if (changed) {
            requestLayout();
            if (listener != null) {
                listener.onExpansionUpdate(expansion, state);
            }
        }
    }
}
