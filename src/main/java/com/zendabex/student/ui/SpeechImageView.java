/*
 * Plays a looping frame animation in an ImageView by showing, every 20 ms, the mipmap named
 * idString plus an index from 0 to 29, looked up through ResIdUtil. startLoading resets the index
 * and posts the runnable; stopLoading and detaching cancel it.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ResIdUtil;

public class SpeechImageView extends AppCompatImageView {

    int currentIndex = 0;
    Context context;

    /**
     * Name prefix for the frame resources; setIdString must be called before startLoading to
     * change the frames.
     */
    String idString = "speech_image_";

    public SpeechImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public void startLoading() {
        currentIndex = 0;
        post(runnable);
    }

    public void stopLoading() {
        removeCallbacks(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself first keeps one pending copy, even when startLoading is called again
            // while running.
            removeCallbacks(this);
            // Wraps back to 0 after index 29, so the cycle has 30 frames.
            if (currentIndex > 29) {
                currentIndex = 0;
            }
            MyBitmapUtils.display(SpeechImageView.this, ResIdUtil.getMipmapResId(context,idString + (currentIndex++)));
            postDelayed(this, 20);
        }
    };

}
