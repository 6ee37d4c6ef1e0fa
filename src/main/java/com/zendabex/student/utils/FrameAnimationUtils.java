/*
 * Plays a frame animation from drawable resource ids on one ImageView, or on two in step, from a
 * background thread that paces frames to delayedTime milliseconds. Bitmaps sit in SparseArray
 * caches keyed by resource id. The first maxCache frames are decoded up front, and each tick drops
 * the frame just shown and decodes another. The thread only decides what to show; setBitmap posts
 * the actual display to the Handler, which belongs to the thread that built this object. start,
 * stop and release share the stop flag and index.
 */
package com.zendabex.student.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimationUtils {
    /**
     * Maps resource id to decoded bitmap; duplicate ids in a frame array share one entry.
     */
    private SparseArray<Bitmap> cache = new SparseArray<Bitmap>(15);
    private SparseArray<Bitmap> secondCache = new SparseArray<Bitmap>(15);
    private int[] images;
    private int[] secondImages;
    private int index;
    private ImageView imageView;
    private ImageView secondImageView;
    /**
     * Number of frames decoded up front, and also the size bound that setBitmap checks before
     * adding.
     */
    private int maxCache = 8;
    private int delayedTime;
    private Handler handler = new Handler();
    private boolean repeat;
    private OnAnimationEndListener listener;

    public FrameAnimationUtils(ImageView imageView, int[] images, int delayedTime) {
        this.imageView = imageView;
        this.images = images;
        this.delayedTime = delayedTime;
        for (int i = 0; i < maxCache && i < images.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), images[i]);
            cache.put(images[i], bitmap);
        }
    }

    /**
     * secondImages is indexed in step with images, both here and in the draw loop, so it needs at
     * least as many entries as images.
     */
    public FrameAnimationUtils(ImageView imageView, ImageView secondImageView, int[] images, int[] secondImages, int delayedTime) {
        this.imageView = imageView;
        this.secondImageView = secondImageView;
        this.images = images;
        this.secondImages = secondImages;
        this.delayedTime = delayedTime;
        for (int i = 0; i < maxCache && i < images.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), images[i]);
            cache.put(images[i], bitmap);
            Bitmap secondBitmap = BitmapFactory.decodeResource(imageView.getResources(), secondImages[i]);
            secondCache.put(secondImages[i], secondBitmap);
        }
    }

    /**
     * Runs on the caller's thread only to post. The lookup, decode and display happen later on the
     * Handler's thread, locked on the cache so the draw thread's prefetch can't change it
     * mid-update.
     */
    private synchronized void setBitmap(final ImageView imageView, final int resId, final SparseArray<Bitmap> cache) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (cache) {
                try {
                    if (cache.get(resId) == null || cache.get(resId) == null) {
                        // When the cache holds more than maxCache entries, removeAt(0) drops the
                        // one with the smallest resource id, because SparseArray keeps its keys
                        // sorted; it is not the oldest entry.
                        if (cache.size() > maxCache) {
                            cache.removeAt(0);
                        }
                        Bitmap bitmap;
                        bitmap = BitmapFactory.decodeResource(imageView.getResources(), resId);
                        imageView.setImageBitmap(bitmap);
                        cache.put(resId, bitmap);
                    } else {
                        imageView.setImageBitmap(cache.get(resId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            }
        });
    }

    /**
     * Sets stop so the draw thread exits at its next loop check, then empties both caches; after
     * that, frames are decoded as they are shown.
     */
    public void release(){
        LogUtils.e("animation release");
        stop=true;
        try {
            for (int i = cache.size()-1; i > 0; i--) {
                cache.removeAt(i);
            }
            cache.clear();
            for (int i = secondCache.size()-1; i > 0; i--) {
                secondCache.removeAt(i);
            }
            secondCache.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    Thread drawThread;
    boolean stop;
    /**
     * Resets index and stop, then starts a new draw thread that shows frames until stop is set.
     */
    public void start() {
        index = 0;
        stop = false;
        drawThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!stop) {
                    try {
                        long time=System.currentTimeMillis();
                        // At the end the thread either calls the listener and returns, so the
                        // listener runs on this draw thread, or wraps to frame 0 when repeat is
                        // set.
                        if (index >= images.length) {
                            if (!repeat) {
                                if (listener != null)
                                    listener.onAnimationEnd();
                                return;
                            }
                            index = 0;
                        }
                        setBitmap(imageView, images[index++], cache);
                        // preload the frame maxCache steps ahead, wrapping around at the end
                        synchronized (cache) {
                        // After showing frame k = index-1, while k+maxCache is inside the array,
                        // frame k is dropped and frame k+1 is decoded. Near the end the wrapped
                        // frame is decoded instead: with 20 frames, after frame 14 it adds frame
                        // (14+8)%20 = 2 for the next loop.
                        if(index-1+maxCache<images.length){
                            cache.remove(images[index-1]);
                            if(index<images.length)
                                cache.put(images[index],BitmapFactory.decodeResource(imageView.getResources(),images[index]));
                        }else{
                            cache.remove(images[index-1]);
                            cache.put(images[(index-1+maxCache)%images.length],BitmapFactory.decodeResource(imageView.getResources(),images[(index-1+maxCache)%images.length]));
                        }
                        }
                        if (secondImageView != null) {
                            // Shows the second view's frame at the same position as the primary
                            // frame, then prefetches for it by the same rule.
                            setBitmap(secondImageView, secondImages[index - 1], secondCache);
                            if(secondImages!=null) {
                                synchronized (secondCache) {
                                if (index - 1 + maxCache < secondImages.length) {
                                    secondCache.remove(secondImages[index - 1]);
                                    if (index < secondImages.length)
                                        secondCache.put(secondImages[index], BitmapFactory.decodeResource(imageView.getResources(), secondImages[index]));
                                } else {
                                    secondCache.remove(secondImages[index - 1]);
                                    secondCache.put(secondImages[(index - 1 + maxCache) % secondImages.length], BitmapFactory.decodeResource(imageView.getResources(), secondImages[(index - 1 + maxCache) % secondImages.length]));
                                }
                                }
                            }
                        }
                        // Sleeps only for what remains of the frame period: with delayedTime 40
                        // and 15 ms of work it sleeps 25, and work of 40 ms or more gives 0.
                        Thread.sleep((time+delayedTime-System.currentTimeMillis())>0?(time+delayedTime-System.currentTimeMillis()):0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        drawThread.start();
    }

    Timer timer;
    TimerTask timerTask;
    long time = 0L;
    /**
     * Halts the loop and shows the first frame of each view at once through MyBitmapUtils,
     * bypassing the cache.
     */
    public void stop() {
        stop=true;
        index = 0;
        MyBitmapUtils.display(imageView, images[0]);
        if (secondImageView != null)
            MyBitmapUtils.display(secondImageView, secondImages[index]);
    }

    /**
     * Read only after the last frame has been shown, so it can be changed while the animation
     * runs.
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
}
