/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): the result of a speech
 * evaluation, the XML text of the ISE service.
 */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
