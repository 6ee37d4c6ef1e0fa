/*
 * Runtime permission helpers built on Permissions4M. audio, takePhoto and readExternalStorage each
 * check one permission on API 23 and above, start a request and return false when it is missing,
 * and otherwise return true; below API 23 they return true without checking. request wires up
 * toasts for denial and rationale, a custom rationale dialog that asks again, and a settings-page
 * fallback, all using request code 123. Results reach these listeners only through
 * onRequestPermissionsResult, which forwards to Permissions4M.
 */
package com.zendabex.student.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.joker.api.Permissions4M;
import com.joker.api.wrapper.ListenerWrapper;
import com.zendabex.student.dialog.CustomAlertDialog;

public class PermissionUtils {

    /**
     * False means a request was just started, not that it was refused; the grant arrives later and
     * permissionGranted does nothing, so the caller has to check again.
     */
    public static boolean audio(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.request(context, Manifest.permission.RECORD_AUDIO,
                        "获取录音权限失败，请手动开启录音权限", "请打开录音权限，否则无法开启录音！",
                        "录音权限申请：\n我们需要您开启录音权限");
                // The user-facing messages passed above are the denial toast, the rationale toast
                // and the rationale dialog title, in that order.
                return false;
            }
        }
        return true;
    }

    public static boolean takePhoto(Activity context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.request(context, Manifest.permission.CAMERA,
                        "获取相机权限失败，请手动开启相机权限", "请打相机权限，否则无法拍摄！",
                        "相机权限申请：\n我们需要您开启相机权限");
                // Same flow as audio, for the camera permission.
                return false;
            }
        }

        return true;
    }

    public static boolean readExternalStorage(Activity context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.request(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                        "获取存储权限失败，请手动开启存储权限", "请打存储权限，否则无法选取图片！",
                        "存储权限申请：\n我们需要您开启存储权限");
                // Same flow as audio, for reading external storage.
                return false;
            }
        }

        return true;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // The hosting Activity's permission result callback must call this, or none of the
        // listeners registered in request run.
        Permissions4M.onRequestPermissionsResult(activity, requestCode, grantResults);
    }

    public static void request(final Activity context, final String permission, final String permissionDenied,
                                final String permissionRationale, final String dialogMessage) {
        // Every permission uses the same request code 123, so results for different permissions
        // cannot be told apart by code.
        Permissions4M.get(context).requestPermissions(permission).requestCodes(123)
                .requestListener(new ListenerWrapper.PermissionRequestListener() {

                    @Override
                    public void permissionGranted(int requestCode) {

                    }

                    @Override
                    public void permissionDenied(int requestCode) {
                        // Shown when the user refuses the request.
                        ToastUtils.show(context, permissionDenied);
                    }

                    @Override
                    public void permissionRationale(int requestCode) {
                        ToastUtils.show(context, permissionRationale);
                    }
                })
                .requestCustomRationaleListener(new ListenerWrapper.PermissionCustomRationaleListener() {
                    @Override
                    public void permissionCustomRationale(int requestCode) {
                        // The dialog's title is dialogMessage; cancel only dismisses it, while
                        // confirm asks again through requestOnRationale with the same code.
                        CustomAlertDialog dialog = new CustomAlertDialog(context);
                        dialog.setTitleText(dialogMessage);
                        dialog.setCancelListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Permissions4M.get(context).requestOnRationale().requestPermissions(permission)
                                        .requestCodes(123).request();
                            }
                        });
                        dialog.show();
                    }
                })
                .requestPageType(1).requestPage(new ListenerWrapper.PermissionPageListener() {
            @Override
            public void pageIntent(int requestCode, Intent intent) {
                // The intent supplied by the library is ignored; the user is sent to the system
                // screen for managing applications instead.
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                context.startActivity(localIntent);
            }
        }).request();
    }
}
