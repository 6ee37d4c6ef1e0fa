/*
 * Stand-in for the React Native host (served only as native binaries): the context that native
 * modules get; it knows the activity the React host currently shows (set by the host through
 * onHostResume, cleared by onHostDestroy).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactApplicationContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /**
     * Only keeps the activity; React Native also notifies lifecycle listeners.
     */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }
}
