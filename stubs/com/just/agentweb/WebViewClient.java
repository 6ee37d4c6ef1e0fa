/*
 * Stand-in for AgentWeb (com.just.agentweb, a helper over android.webkit.WebView): the web view
 * client callers extend.
 */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
