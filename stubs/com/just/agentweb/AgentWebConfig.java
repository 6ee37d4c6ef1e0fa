/*
 * Stand-in for AgentWeb (com.just.agentweb, a helper over android.webkit.WebView): puts saved
 * cookies back into the WebView's cookie store.
 */
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {

    public static void syncCookie(String url, String cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookies);
        cookieManager.flush();
    }
}
