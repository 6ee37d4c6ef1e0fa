package com.zendabex.student.hybridsdk.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendabex.student.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view client of a hybrid page.
 * <ul>
 * <li>hybrid://action?param={json}&amp;callback=id: a page message (see HybridJsInterface), taken only
 * while the web view shows a page of the host it was opened on; posted on the event bus;</li>
 * <li>http and https: loaded in the web view;</li>
 * <li>any other scheme (tel:, mailto:, ...): handed to the app that opens it.</li>
 * </ul>
 */
public class HybridWebViewClient extends WebViewClient {

    public static final String SCHEME = "hybrid";

    private final WebView webView;
    private String host;

    public HybridWebViewClient(WebView webView) {
        this.webView = webView;
    }

    /**
     * Sets the host whose pages may send hybrid:// messages.
     */
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    /**
     * @return whether the url was taken here (true) or is to be loaded by the web view (false)
     */
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (SCHEME.equals(scheme)) {
            if (!isFromHost()) {
                LogUtils.e("hybrid message from another host: " + webView.getUrl());
                return true;
            }
            Object event = parseUrl(uri);
            if (event != null) {
                EventBus.getDefault().post(event);
            } else {
                LogUtils.e("hybrid message not taken: " + url);
            }
            return true;
        }
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(webView.getContext().getPackageManager()) != null) {
            webView.getContext().startActivity(intent);
        }
        return true;
    }

    private Object parseUrl(Uri uri) {
        JSONObject param = null;
        String paramText = uri.getQueryParameter("param");
        if (!TextUtils.isEmpty(paramText)) {
            try {
                param = new JSONObject(paramText);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return HybridJsInterface.parse(uri.getHost(), param, uri.getQueryParameter("callback"), webView.hashCode());
    }

    private boolean isFromHost() {
        if (TextUtils.isEmpty(host)) {
            return true;
        }
        String current = webView.getUrl();
        return current != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }
}
