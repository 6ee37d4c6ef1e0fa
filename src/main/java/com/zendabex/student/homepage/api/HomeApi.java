/*
 * Declares the one asynchronous call that loads the home page data, reported through the listener.
 */
package com.zendabex.student.homepage.api;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

public interface HomeApi {
    void getHomePage(Context context,OnRequestListener<String> listener);
}
