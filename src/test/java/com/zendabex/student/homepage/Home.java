package com.zendabex.student.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.Pupil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A seeded user (any, where Pupil signs in u1001) signed in from the launcher to the home; the pages web screens load. */
public final class Home {
    private Home() {
    }

    /** Signs this seeded user in (password 123456) and closes the home's family-account prompt. */
    public static Activity signIn(AppRunner runner, String mobile) {
        return Pupil.signIn(runner, mobile);
    }

    /** The URL the screen's web view was given. */
    public static String loadedUrl(Activity screen) {
        return shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The page the server sends for this URL (what a web view shows). */
    public static String page(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            throw new IOException(c.getResponseCode() + " for " + url);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
