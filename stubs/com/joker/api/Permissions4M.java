/*
 * Stand-in for Permissions4M (com.joker.api): asks Android's permission API for the permissions
 * a request names. Already granted: the listener gets permissionGranted. Otherwise, when Android
 * says a rationale should be shown (and the request isn't the one made after the rationale),
 * the custom rationale listener is called (or, without one, permissionRationale, and the
 * permissions are asked); else the permissions are asked. The answer comes through
 * onRequestPermissionsResult (the activity's hook): permissionGranted when all are granted,
 * otherwise permissionDenied and, when Android won't ask again, the page listener with the
 * intent of the app's settings page (page type 0) or of the app manager (other types).
 */
package com.joker.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.joker.api.wrapper.ListenerWrapper;

public class Permissions4M {

    private static final SparseArray<Permissions4M> pending = new SparseArray<>();

    private final Activity activity;
    private String[] permissions = new String[0];
    private int requestCode;
    private boolean onRationale;
    private int pageType;
    private ListenerWrapper.PermissionRequestListener requestListener;
    private ListenerWrapper.PermissionCustomRationaleListener customRationaleListener;
    private ListenerWrapper.PermissionPageListener pageListener;

    private Permissions4M(Activity activity) {
        this.activity = activity;
    }

    public static Permissions4M get(Activity activity) {
        return new Permissions4M(activity);
    }

    public Permissions4M requestPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Only the first code is kept here, and every permission is asked under it, while
     * Permissions4M pairs each code with the permission at the same place.
     */
    public Permissions4M requestCodes(int... requestCodes) {
        this.requestCode = requestCodes[0];
        return this;
    }

    public Permissions4M requestOnRationale() {
        this.onRationale = true;
        return this;
    }

    public Permissions4M requestListener(ListenerWrapper.PermissionRequestListener listener) {
        this.requestListener = listener;
        return this;
    }

    public Permissions4M requestCustomRationaleListener(ListenerWrapper.PermissionCustomRationaleListener listener) {
        this.customRationaleListener = listener;
        return this;
    }

    public Permissions4M requestPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    public Permissions4M requestPage(ListenerWrapper.PermissionPageListener listener) {
        this.pageListener = listener;
        return this;
    }

    public void request() {
        Permissions4M previous = pending.get(requestCode);
        if (onRationale && previous != null) {
            // the request made after the rationale keeps the listeners of the first one
            requestListener = requestListener != null ? requestListener : previous.requestListener;
            pageListener = pageListener != null ? pageListener : previous.pageListener;
            pageType = previous.pageType;
        }
        if (allGranted()) {
            pending.remove(requestCode);
            if (requestListener != null) {
                requestListener.permissionGranted(requestCode);
            }
            return;
        }
        if (!onRationale && shouldShowRationale()) {
            if (customRationaleListener != null) {
                pending.put(requestCode, this);
                customRationaleListener.permissionCustomRationale(requestCode);
                return;
            }
            if (requestListener != null) {
                requestListener.permissionRationale(requestCode);
            }
        }
        pending.put(requestCode, this);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        Permissions4M request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            if (request.requestListener != null) {
                request.requestListener.permissionGranted(requestCode);
            }
            return;
        }
        if (request.requestListener != null) {
            request.requestListener.permissionDenied(requestCode);
        }
        if (request.pageListener != null && !request.shouldShowRationale()) {
            request.pageListener.pageIntent(requestCode, request.pageIntent());
        }
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private Intent pageIntent() {
        if (pageType == 0) {
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        return new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    }
}
