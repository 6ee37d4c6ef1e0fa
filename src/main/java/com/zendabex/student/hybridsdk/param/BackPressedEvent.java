package com.zendabex.student.hybridsdk.param;

/**
 * The page's own back button was pressed: handled like the device's back key.
 */
public class BackPressedEvent {
}
