package com.zendabex.student.hybridsdk.action;

/**
 * The page asks the native side to go back (the web history first, then the activity).
 */
public class BackRequestEvent {
}
