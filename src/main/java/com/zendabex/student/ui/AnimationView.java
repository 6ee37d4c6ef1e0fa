/*
 * Image view that plays a frame animation by swapping drawable resources on the main thread.
 * setData, setAnimTime and setIsRepeat configure it. start posts frameRunnable, which shows one
 * frame, advances index and posts itself again every animTime ms. It stops when the list runs out
 * and repeat is off. pause and detaching from the window both remove the pending frame.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧动画：按固定间隔依次显示一组图片
 */
public class AnimationView extends AppCompatImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<AnimData> data = new ArrayList<>();
    private int animTime = 100;
    private boolean isRepeat;
    private int index;
    /**
     * Guards start, so a second call cannot post a second chain of frames that would double the
     * speed.
     */
    private boolean running;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty list stops the loop at once, and running is reset so a later start works.
            if (data.isEmpty()) {
                running = false;
                return;
            }
            // Past the last frame: stop unless repeating, in which case wrap back to frame 0.
            if (index >= data.size()) {
                if (!isRepeat) {
                    running = false;
                    return;
                }
                index = 0;
            }
            setImageResource(data.get(index).filePath);
            index++;
            handler.postDelayed(this, animTime);
        }
    };

    public AnimationView(Context context) {
        super(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<AnimData> data) {
        // index is reset, but a running chain keeps going and shows the new list from its next
        // tick.
        this.data = data;
        this.index = 0;
    }

    /**
     * @param animTime 每帧时长（毫秒）
     */
    public void setAnimTime(int animTime) {
        this.animTime = animTime;
    }

    public void setIsRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(frameRunnable);
    }

    /**
     * index is kept, so a later start resumes from the next frame instead of the first.
     */
    public void pause() {
        running = false;
        handler.removeCallbacks(frameRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    public static class AnimData {
        /**
         * 图片资源id
         */
        public int filePath;
    }
}
