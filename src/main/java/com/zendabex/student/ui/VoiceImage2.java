/*
 * Cycles four volume frames every 300 ms while started and shows the last frame when stopped. The
 * Runnable, posted to this view's queue, shares isStarting and currentIndex with start and stop.
 * It shows the current frame, advances and wraps the index, and reposts itself only while started.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class VoiceImage2 extends LinearLayout {

    ImageView imageview;

    int [] images = new int[]{R.mipmap.volume1,R.mipmap.volume2,R.mipmap.volume3,R.mipmap.volume4};
    /**
     * Starts at index 3, so the first tick shows the last frame, and later ticks wrap to 0, giving
     * 3, 0, 1, 2, 3.
     */
    int currentIndex = images.length -1;

    public VoiceImage2(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    /**
     * Unlike the three-frame variants, no image is set here, so the view shows whatever the layout
     * supplies until the first tick or stop.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.ui_voiceimage2,null);
        imageview = view.findViewById(R.id.imageview);
        AutoUtils.auto(view);
        addView(view);
    }

    public void setSize(int w,int h){
        LinearLayout.LayoutParams params = new LayoutParams(w,h);
        imageview.setLayoutParams(params);
    }

    private boolean isStarting;

    public void start(){
        isStarting = true;
        // Cancelling first keeps a single loop running even when start is called repeatedly.
        removeCallbacks(runnable);
        postDelayed(runnable,300);
    }

    /**
     * Cancelling the callback ends the loop immediately, and the last frame and index are restored
     * for the next start.
     */
    public void stop(){
        isStarting = false;
        removeCallbacks(runnable);
        imageview.setImageResource(images[images.length -1]);
        currentIndex = images.length -1;
    }

    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            removeCallbacks(this);
            // The wrap check runs before indexing, so the index stays within 0 to 3 when used.
            if(currentIndex >= images.length){
                currentIndex =0;
            }
            imageview.setImageResource(images[currentIndex++]);
            if(isStarting) {
                postDelayed(this, 300);
            }
        }
    };
}
