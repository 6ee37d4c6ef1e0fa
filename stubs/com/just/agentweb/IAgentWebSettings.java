/*
 * Stand-in for AgentWeb (com.just.agentweb, a helper over android.webkit.WebView): the settings
 * AgentWeb applies to its WebView.
 */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
