package com.zendabex.student.hybridsdk.param;

import java.util.Map;

/**
 * The page asks to close its activity and hand result.get("data") to the page that opened it.
 */
public class CloseWithDataEvent {
    public Map<String, Object> result;
}
