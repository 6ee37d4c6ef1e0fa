/*
 * Applies one setting, such as a click listener, text colour, background, visibility or
 * pressed-state alpha, to each view in a varargs list, and debounces clicks. isFastClick keeps the
 * time and id of the last accepted click in static fields, so all callers share one debounce
 * window.
 */
package com.zendabex.student.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A utils for view
 */
public class ViewSetUtils {
	/**
	 * Stays 0 until a click is accepted, and the lastTime > 0 test below lets that very first
	 * click pass.
	 */
	private static long lastClickTime;
	private static int lastButtonId = -1;
	private static int MIN_DELAY_TIME = 1000;// 两次点击间隔不能少于1000ms

	/**
	 * 清缓冲animation
	 * 
	 * @param views
	 */
	public static void clearAnimation(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].clearAnimation();
		}
	}

	public static void setClickAlpha25(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 点击时背景透明度改变
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setAlpha((float) 0.25);
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha((float) 1);
						break;
					case MotionEvent.ACTION_UP:
						v.setAlpha((float) 1);
						break;
					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the view's click handling
					// still runs; moves fall to the default branch and keep the 0.25 alpha until
					// up or cancel.
					return false;
				}
			});
		}
	}

	public static void setOnClick(View.OnClickListener listener, View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(listener);
		}
	}

	public static void setTextViewTextColor(int color, TextView... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setTextColor(color);
		}
	}

	public static void setViewBackground(int id, View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setBackgroundResource(id);
		}
	}

	public static void setViewVisible(int isVisible, View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(isVisible);
		}
	}

	/**
	 * 是否为快速双击
	 * @return
	 */
	public static boolean isFastClick() {
		return isFastClick(-1);
	}
	
	/**
	 * 是否为快速双击
	 * @param buttonId
	 * @return
	 */
	public static boolean isFastClick(int buttonId) {
		return isFastClick(buttonId, MIN_DELAY_TIME);
	}

	/**
	 * 是否为快速双击
	 * @param buttonId
	 *            快速点击的按钮id
	 * @param min_delay_time
	 *            最小间隔时间
	 * @return
	 */
	public static boolean isFastClick(int buttonId, long min_delay_time) {
		boolean flag = true;
		long currentClickTime = System.currentTimeMillis();
		long lastTime = lastClickTime;

		// Example with the 1000 ms default: a click accepted at 10000, then the same id at 10600,
		// gives 600 < 1000, so true and nothing is stored; at 11200 the gap is 1200, so false and
		// 11200 becomes the new base. A different id always takes the else branch.
		if ((lastButtonId == buttonId && lastTime > 0 && currentClickTime
				- lastTime < min_delay_time)) {
			flag = true;
			LogUtils.v("isFastDoubleClick", "短时间内按钮多次触发");
		} else {
			lastClickTime = currentClickTime;
			lastButtonId = buttonId;
			flag = false;
		}
		return flag;
	}
}
