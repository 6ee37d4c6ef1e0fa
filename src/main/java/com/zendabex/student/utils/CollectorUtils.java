/*
 * Wraps MobclickAgent analytics calls. init configures the SDK with the app's channel and turns on
 * manual page collection; after that, activity and page timings and custom events are reported
 * through the static methods.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zendabex.student.base.MyApplication;

import java.util.Map;

/**
 * 统计（友盟）：页面时长与自定义事件
 */
public class CollectorUtils {

    private static final String APP_KEY = "YOUR_UMENG_APPKEY";

    /**
     * 用户同意隐私政策后初始化
     */
    public static void init(Context context) {
        // Registers as a phone device and passes an empty push secret as the last argument.
        UMConfigure.init(context, APP_KEY, MyApplication.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, "");
        // In manual mode pages are timed only through onFragmentResume and onFragmentPause, which
        // must be called in pairs with the same pageName.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onFragmentResume(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onFragmentPause(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void OnEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void OnEvent(Context context, String eventId, Map<String, Object> params) {
        MobclickAgent.onEventObject(context, eventId, params);
    }

    /**
     * 计算事件，value 为数值（如时长）
     */
    public static void OnEvent(Context context, String eventId, long value) {
        // The cast keeps the low 32 bits of the long, so values beyond Integer.MAX_VALUE wrap. The
        // null map sends no extra attributes.
        MobclickAgent.onEventValue(context, eventId, null, (int) value);
    }
}
