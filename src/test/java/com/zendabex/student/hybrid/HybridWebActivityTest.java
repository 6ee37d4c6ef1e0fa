/*
 * Signs in, then starts HybridWebActivity with a help page URL in the intent_extra_key_topage
 * extra. It plays the page by calling the JavaScript interface registered under the name
 * HybridJSInterface. A userInfo message with a callback id must make the activity evaluate a
 * Hybrid.callback script. That script must carry the same id and the signed-in user's data from
 * the server.
 */
package com.zendabex.student.hybrid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homepage.Home;
import com.zendabex.student.hybridsdk.web.HybridJsInterface;
import com.zendabex.student.utils.Constants;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hybrid web screen (nothing in the app opens it: opened with the page's URL): its page asks for the user and gets the server's. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebActivityTest {
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageGetsTheSignedInUser() {
        Activity home = Home.signIn(runner, "13800000001");
        home.startActivity(new Intent(home, HybridWebActivity.class).putExtra("intent_extra_key_topage", Constants.BaseUrl + "/pages/help"));
        runner.idle();
        assertTrue(runner.current() instanceof HybridWebActivity);
        WebView page = (WebView) runner.view("id/webview");
        ((HybridJsInterface) shadowOf(page).getJavascriptInterface("HybridJSInterface"))
                .postMessage("{\"action\":\"userInfo\",\"callback\":\"hybrid_1\"}");
        // Idling lets the event reach the activity through the main thread and its reply be
        // evaluated in the WebView.
        runner.idle();
        // Robolectric's WebView shadow keeps the last script passed to evaluateJavascript; it must
        // start with the callback id hybrid_1 and name 王小明.
        String callback = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(callback, callback.startsWith("Hybrid.callback({\"callback\":\"hybrid_1\"") && callback.contains("王小明"));
    }
}
