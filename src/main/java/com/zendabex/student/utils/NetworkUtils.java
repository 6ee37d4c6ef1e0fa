/*
 * Two static connectivity checks over ConnectivityManager, each returning false when the service
 * is not available.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Package-private constructor; every other member is static.
     */
    NetworkUtils() {

    }

    /**
     * 判断是否有网络
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context so the passed context is not held by the system service
        // call.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            // Any network in the CONNECTED state counts, not only the active one; a null or empty
            // array gives false.
            if (infos != null && infos.length > 0) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            // Only the active network's type is checked, not its state; no active network gives
            // false.
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

}
