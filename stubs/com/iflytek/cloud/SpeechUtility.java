/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): the SDK's entry point,
 * created once with the app's parameters ("appid=...").
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext(), params);
        return utility;
    }
}
