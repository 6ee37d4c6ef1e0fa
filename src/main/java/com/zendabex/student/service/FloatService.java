/*
 * Keeps a draggable overlay label at the top centre of the screen showing a duration that the
 * application reports in seconds, refreshed once per second. onCreate builds the TextView, adds it
 * to the window manager and schedules the refresh loop on a handler. onStartCommand removes the
 * overlay and stops the service unless the start intent is null or carries toggle=true. onTouch
 * moves the window by the finger's movement between touch events.
 */
package com.zendabex.student.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendabex.student.base.MyApplication;
import com.zendabex.student.utils.TimeUilts;

/**
 * 悬浮窗服务
 */
public class FloatService extends Service implements View.OnTouchListener {

    private WindowManager windowManager;
    private MyApplication application;
    private WindowManager.LayoutParams layoutParams;
    TextView textView;


    /**
     * The overlay must be created in onCreate before this runs, since textView is added to the
     * window here.
     */
    private void addFloatView() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        //api 26及以上（安卓8.0以上）处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable, so key input stays with the app below; not touch-modal, so touches
        // outside the label pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;//居中置顶
        // x and y are offsets from the gravity anchor at top centre, and onTouch shifts them.
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // RGBA_8888 lets the half-transparent background keep its alpha.
        layoutParams.format = PixelFormat.RGBA_8888;
        windowManager.addView(textView, layoutParams);
    }


    int intervalMillis = 1000;
    /**
     * A Handler built without a Looper binds to the thread creating the service, so refreshes run
     * on the main thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateTimeText();
            // The task reposts itself, repeating every intervalMillis until removeCallbacks
            // cancels it.
            handler.postDelayed(this, intervalMillis);
            windowManager.updateViewLayout(textView, layoutParams);
        }
    };

    public void updateTimeText() {
        // The application value is in seconds, so 90 becomes 90000 ms for formatDuration.
        long mill = application.getHuyanTime() * 1000L;
        textView.setText(TimeUilts.formatDuration(mill));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        application = (MyApplication) getApplication();
        textView = new TextView(getApplication());
        textView.setTextSize(18);
        textView.setTextColor(Color.parseColor("#fefefe"));
        // The alpha byte 0x80 makes the black background roughly half opaque.
        textView.setBackgroundColor(Color.parseColor("#80000000"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 10, 10, 10);
        textView.setOnTouchListener(this);
        addFloatView();
        // The first refresh fires after one interval, so the label stays empty for the first
        // second.
        handler.postDelayed(refreshTask, intervalMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //消失的标记
        boolean toggle = intent == null || intent.getBooleanExtra("toggle", false);
        if (!toggle) {
            if(null != handler && null != refreshTask){
                // The loop is cancelled before the view is removed so that no refresh updates a
                // detached view.
                handler.removeCallbacks(refreshTask);
            }
            if(null != windowManager) windowManager.removeView(textView);
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private int lastTouchX;
    private int lastTouchY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are stored so that later moves compute deltas independent
                // of the view's own position.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                int deltaX = currentX - lastTouchX;
                int deltaY = currentY - lastTouchY;
                lastTouchX = currentX;
                lastTouchY = currentY;
                // The window shifts by the movement since the previous event: a move from x 100 to
                // 130 adds 30 to the offset.
                layoutParams.x += deltaX;
                layoutParams.y += deltaY;
                windowManager.updateViewLayout(textView, layoutParams);
        }
        return false;
    }
}
