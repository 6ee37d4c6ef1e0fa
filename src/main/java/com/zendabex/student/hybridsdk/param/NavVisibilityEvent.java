package com.zendabex.student.hybridsdk.param;

/**
 * Shows or hides the native navigation bar.
 */
public class NavVisibilityEvent {
    public boolean visible;
}
