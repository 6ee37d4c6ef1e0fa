package com.zendabex.student.hybridsdk.param;

/**
 * An API request the page has the native side make (with the user's session);
 * the response goes to the page's callback.
 * method is "get", "post", "put" or "delete"; body is a JSON object's text or null.
 */
public class RequestEvent {
    public String url;
    public String method;
    public String body;
    public String callbackId;
}
