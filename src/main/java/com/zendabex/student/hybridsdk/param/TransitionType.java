package com.zendabex.student.hybridsdk.param;

/**
 * How a page is opened (and closed again): PUSH slides in from the right, POP from the left,
 * PRESENT from the bottom; NONE loads an H5 page in the same web view.
 */
public enum TransitionType {
    PUSH,
    POP,
    PRESENT,
    NONE
}
