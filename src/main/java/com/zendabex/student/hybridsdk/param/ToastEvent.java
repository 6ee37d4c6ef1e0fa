package com.zendabex.student.hybridsdk.param;

/**
 * Shows a native toast.
 */
public class ToastEvent {
    public String message;
}
