/*
 * Keeps one-time guide flags in a "guide" config file under the app config path. A key reads as
 * needing its guide until setGuide stores true for it.
 */
package com.zendabex.student.utils;

import android.content.Context;

/**
 * 新手引导：每个引导只显示一次
 */
public class GuideUtils {

    private static ConfigFileUtils getConfig(Context context) {
        return ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/guide");
    }

    /**
     * 该引导是否还没显示过
     */
    public static boolean needGuide(Context context, String key) {
        return !getConfig(context).getBoolean(key, false);
    }

    /**
     * 记录该引导已显示
     */
    public static void setGuide(Context context, String key) {
        getConfig(context).edit().putBoolean(key, true).commit();
    }
}
