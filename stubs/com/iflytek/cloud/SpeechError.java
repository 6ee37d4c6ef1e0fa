/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): the error an engine reports
 * to its listener (a code and a description).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** No network: the cloud service can't be reached. */
    public static final int ERROR_NO_NETWORK = 20001;

    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    static SpeechError noNetwork() {
        return new SpeechError(ERROR_NO_NETWORK, "无有效的网络连接");
    }
}
