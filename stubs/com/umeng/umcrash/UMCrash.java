/*
 * Stand-in for the Umeng crash report SDK (a cloud service): custom logs go to the device log.
 */
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    public static void generateCustomLog(String log, String type) {
        Log.i("UMCrash", type + ": " + log);
    }
}
