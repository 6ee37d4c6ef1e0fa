package com.zendabex.student.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zendabex.student.AppRunner;
import com.zendabex.student.homework.Pupil;

/** A seeded user (any, where Pupil signs in u1001) signed in from the launcher to the home; the pages web screens load. */
public final class Home {
    /**
     * Only static helpers, so never instantiated.
     */
    private Home() {
    }

    /** Signs this seeded user in (password 123456) and closes the home's family-account prompt. */
    public static Activity signIn(AppRunner runner, String mobile) {
        // Delegates to Pupil, so both sign-in helpers go through one path.
        return Pupil.signIn(runner, mobile);
    }

    /** The URL the screen's web view was given. */
    public static String loadedUrl(Activity screen) {
        // The first web view found in the screen's window; Robolectric's shadow records the last
        // URL it was asked to load.
        return shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first in child order, so the first WebView met wins; null when the tree holds none.
     */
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
