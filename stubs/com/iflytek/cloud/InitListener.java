/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): the callback an engine
 * calls once it is set up.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
