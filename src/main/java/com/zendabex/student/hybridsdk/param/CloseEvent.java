package com.zendabex.student.hybridsdk.param;

/**
 * The page asks to close its activity.
 */
public class CloseEvent {
}
