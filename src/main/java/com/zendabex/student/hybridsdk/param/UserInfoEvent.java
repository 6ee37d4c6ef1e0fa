package com.zendabex.student.hybridsdk.param;

/**
 * The page asks for the signed-in user's info; the answer goes to its callback.
 */
public class UserInfoEvent {
    public String callback;
}
