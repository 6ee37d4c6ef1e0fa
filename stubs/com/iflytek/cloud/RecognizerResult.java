/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): the result of speech
 * recognition, the JSON text of the dictation service ({"sn":..,"ls":..,"ws":[{"cw":[{"w":..}]}]}).
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
