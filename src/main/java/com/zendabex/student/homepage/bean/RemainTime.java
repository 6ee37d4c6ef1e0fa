/*
 * Serializable holder of an hour count and a minute count; nothing here assigns either field.
 */
package com.zendabex.student.homepage.bean;

import java.io.Serializable;

public class RemainTime implements Serializable {
    private int hour;
    private int minute;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
