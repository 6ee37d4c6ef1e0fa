/*
 * Hosts an H5 page in a WebView whose scripts reach native code through the object registered as
 * "wvjb". The page URL comes from the "wvjb_topage" extra and is kept as homeUrl, which also
 * decides where links go: a link with the same scheme, host and port loads in place, and any other
 * link goes to an external ACTION_VIEW intent. The bridge gives the page the stored user fields,
 * starts the dubbing screen, or closes this activity. When a new intent arrives, a new page URL
 * takes priority. Otherwise the SpeakingContestActions action either reloads homeUrl or passes its
 * data to the page's window.refreshPart.
 */
package com.zendabex.student.jsbridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.speaking_contest.SpeakingContestActions;
import com.zendabex.student.speaking_contest.SpeakingContestDubbingActivity;

import org.json.JSONObject;

/**
 * 活动 H5 页（口语大赛等）：页面通过 JS 接口 "wvjb" 取用户信息、打开比赛配音页、关闭页面；
 * 配音页返回时带 SpeakingContestActions 的动作（回到首页 / 刷新某一部分）
 */
public class JsBridgeWebViewActivity extends BaseActivity {

    ImageView back;
    TextView title;
    WebView webView;
    /**
     * The page first loaded. It is also the origin that isSameOrigin compares against, and the
     * page that BACK_HOME reloads.
     */
    String homeUrl;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jsbridge_webview);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Returning false lets the WebView load the URL itself. Returning true means the link was
        // handled here, so the WebView stays on the current page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameOrigin(url)) {
                    return false;
                }
                // startActivity throws when no installed app can handle the URI. The exception is
                // only logged, and true is still returned, so the WebView does not follow the
                // link.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The title bar follows the title of whatever page is currently loaded.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                title.setText(t);
            }
        });
        // The interface is registered before the first loadUrl so the page's scripts find
        // window.wvjb. Only methods annotated with @JavascriptInterface are reachable. They run on
        // a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new Bridge(), "wvjb");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With a missing or empty extra, nothing is loaded and isSameOrigin returns false for
        // every URL.
        homeUrl = getIntent().getStringExtra("wvjb_topage");
        if (!TextUtils.isEmpty(homeUrl)) {
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra(SpeakingContestActions.ACTION_SCHEME);
        // A new page URL wins over any action that arrives in the same intent.
        if (!TextUtils.isEmpty(intent.getStringExtra("wvjb_topage"))) {
            homeUrl = intent.getStringExtra("wvjb_topage");
            webView.loadUrl(homeUrl);
        } else if (SpeakingContestActions.BACK_HOME.equals(action)) {
            if (!TextUtils.isEmpty(homeUrl)) {
                webView.loadUrl(homeUrl);
            }
        } else if (SpeakingContestActions.REFRESH_PART.equals(action)) {
            String data = intent.getStringExtra(SpeakingContestActions.ACTION_DATA);
            // The && guard means a page without refreshPart just ignores the call. The data string
            // is inserted as a script literal, so an extra of {"partId":"3"} runs
            // window.refreshPart({"partId":"3"}), and a missing extra sends {}.
            webView.evaluateJavascript("window.refreshPart && window.refreshPart(" + (data == null ? "{}" : data) + ")", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * getPort gives -1 when a URL names no port. So a home URL without a port and a target that
     * spells out the default port count as different origins. Scheme and host are compared
     * case-insensitively.
     */
    private boolean isSameOrigin(String url) {
        if (TextUtils.isEmpty(homeUrl) || url == null) {
            return false;
        }
        Uri home = Uri.parse(homeUrl);
        Uri target = Uri.parse(url);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(target.getHost())
                && home.getPort() == target.getPort();
    }

    /**
     * Methods called from page scripts as window.wvjb.<name>. The calls arrive off the UI thread.
     */
    public class Bridge {

        @JavascriptInterface
        public String getUserInfo() {
            // The page receives a JSON string with token, userId, nickname and avatar. If a put
            // fails, the error is logged and the object is returned with the fields added so far.
            JSONObject object = new JSONObject();
            try {
                object.put("token", sp.getString("token", ""));
                object.put("userId", sp.getString("userId", ""));
                object.put("nickname", sp.getString("nickname", ""));
                object.put("avatar", sp.getString("avatar", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        @JavascriptInterface
        public void openSpeakingContest(String tag, String partId, String zipUrl) {
            // The three arguments are forwarded unchanged as extras, including any null the page
            // passes.
            Intent intent = new Intent(context, SpeakingContestDubbingActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("partId", partId);
            intent.putExtra("zipUrl", zipUrl);
            startActivity(intent);
        }

        @JavascriptInterface
        public void close() {
            finish();
        }
    }
}
