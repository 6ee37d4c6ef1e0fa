/*
 * Turns milliseconds into mm:ss, rounding to the nearest second, so 59600 gives "01:00"; negative
 * input gives "00:00".
 */
package com.zendabex.student.utils;

public class TimeUilts {

    public static String formatDuration(long duration) {
        int base = 1000 * 60;
        int minute = (int) (duration / 1000 / 60f);
        long lastSecond = duration - minute * base;
        int second = Math.round(lastSecond / 1000f);
        if (second >= 60) {
            minute++;
            second -= 60;
        }
        if (minute < 0 || second < 0) return "00:00";
        return (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second));
    }

}
