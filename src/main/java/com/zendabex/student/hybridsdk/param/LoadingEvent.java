package com.zendabex.student.hybridsdk.param;

/**
 * Shows (with an optional message) or hides the native loading dialog.
 */
public class LoadingEvent {
    public boolean show;
    public String message;
}
