/*
 * A compound view that inflates ui_transitionview and holds an ImageView plus a CircleSeekBar. The
 * seek bar serves only as a display ring whose progress setArc sets. Click listeners go to the
 * inner image. onTouchEvent remembers the x of each press, consumes moves without passing them on,
 * and on release rewrites the event's x before the RelativeLayout handling runs.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

import io.feeeei.circleseekbar.CircleSeekBar;

public class TransitionView extends RelativeLayout {

    ImageView image;

    CircleSeekBar seekBar;

    /**
     * The seek bar is disabled and has a zero pointer radius, so it shows progress but takes no
     * input. Its ring widths come from AutoUtils percentage sizing.
     */
    public TransitionView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.ui_transitionview,null);
        AutoUtils.auto(view);
        addView(view);

        image = view.findViewById(R.id.image);

        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setReachedColor(getResources().getColor(R.color.bgc_2dc9ff));
        seekBar.setUnreachedColor(getResources().getColor(R.color.bgc_b1d1f2));
        seekBar.setReachedWidth(AutoUtils.getPercentWidthSize(13));
        seekBar.setUnreachedWidth(AutoUtils.getPercentWidthSize(13));
        seekBar.setPointerRadius(0);
        // With a maximum of 360, setArc values are on a 0 to 360 scale.
        seekBar.setMaxProcess(360);
        seekBar.setEnabled(false);
    }
    /**
     * x of the most recent ACTION_DOWN, read again on ACTION_UP.
     */
    float lastX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;

            // Returning true here consumes every move, so RelativeLayout never sees ACTION_MOVE.
            case MotionEvent.ACTION_MOVE:
                if (event.getX() - lastX <= 0) {
                }
                return true;
            // Both branches set x to lastX + 1. ACTION_UP then falls through to default and
            // reaches super.onTouchEvent with the rewritten location.
            case MotionEvent.ACTION_UP:
                if (event.getX() - lastX <= 0) {
                    event.setLocation(lastX + 1, event.getY());
                } else {
                    event.setLocation(lastX + 1, event.getY());
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setArc(int arc){

        seekBar.setCurProcess(arc);

    }

    /**
     * The listener goes to the inner image rather than to this layout, so only taps on the image
     * trigger it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        image.setOnClickListener(l);
    }
}
