/*
 * Stand-in for AgentWeb (com.just.agentweb, a helper over android.webkit.WebView): an AgentWeb
 * set up and ready to load its first page.
 */
package com.just.agentweb;

import android.text.TextUtils;

public class PreAgentWeb {

    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /**
     * This does nothing here. The real ready() finishes setting up AgentWeb.
     */
    public PreAgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (!TextUtils.isEmpty(url)) {
            agentWeb.getUrlLoader().loadUrl(url);
        }
        return agentWeb;
    }
}
