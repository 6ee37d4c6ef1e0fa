package com.zendabex.student.hybridsdk.param;

/**
 * The page asks to open another page: an H5 page (url) or a native one
 * (url is "name?key=value...", opened by the action "com.zendabex.student." + name).
 */
public class OpenPageEvent {

    public enum Kind {
        H5,
        NATIVE
    }

    public Kind kind;
    public String url;
    public TransitionType transition;
    public boolean hasNavigation;
    public String callbackId;
}
