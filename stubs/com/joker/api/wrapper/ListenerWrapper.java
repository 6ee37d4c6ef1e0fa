/*
 * Stand-in for Permissions4M (com.joker.api): the listeners of a permission request.
 */
package com.joker.api.wrapper;

import android.content.Intent;

public interface ListenerWrapper {

    interface PermissionRequestListener {

        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionRationale(int requestCode);
    }

    interface PermissionCustomRationaleListener {

        void permissionCustomRationale(int requestCode);
    }

    interface PermissionPageListener {

        void pageIntent(int requestCode, Intent intent);
    }
}
