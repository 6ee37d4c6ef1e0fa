package com.zendabex.student.hybridsdk.param;

/**
 * A result handed back to the page through Hybrid.callback.
 * callbackId names the page's callback, data is its JSON argument, action is what the
 * native side does when the page has no such callback ("back" goes back).
 */
public class CallbackEvent {
    public String callbackId;
    public String data;
    public String action;
}
