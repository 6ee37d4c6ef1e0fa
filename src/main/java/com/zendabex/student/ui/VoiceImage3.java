/*
 * Cycles three volume_ frames every 300 ms while started and rests on the last frame when stopped,
 * using the ui_voiceimage3 layout. start and stop toggle isStarting and manage the single queued
 * Runnable. The Runnable shows images[currentIndex], advances the index with a wrap, and reposts
 * itself only while started.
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

public class VoiceImage3 extends LinearLayout {

    ImageView imageview;

    int [] images = new int[]{R.mipmap.volume_1,R.mipmap.volume_2,R.mipmap.volume_3};

    /**
     * initView shows frame 2 and leaves the index at 3, so the first tick after construction wraps
     * to frame 0.
     */
    int currentIndex = images.length -1;

    public VoiceImage3(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.ui_voiceimage3,null);
        imageview = view.findViewById(R.id.imageview);
        imageview.setImageResource(images[currentIndex++]);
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
        // Removing any queued tick before posting keeps exactly one animation loop alive.
        removeCallbacks(runnable);
        postDelayed(runnable,300);
    }

    /**
     * After stop the index is 2, so the next start's first tick repeats frame 2 before moving on
     * to 0 and 1.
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
            // A self-removal at the top of each tick discards duplicate postings of the same
            // Runnable.
            removeCallbacks(this);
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
