/*
 * Shows a short or long centered message. While the app may post notifications it uses one shared
 * system Toast; otherwise it uses an AlertDialog that a main-thread Handler dismisses after two or
 * three seconds. The Toast, the second Toast of showTop, the dialog and a fallback Context sit in
 * static fields shared by every call, and the public show methods are synchronized on the class.
 * The String-only overloads read the Context stored by setContext, so it must be set first.
 */
package com.zendabex.student.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Toast 工具类
 */
public class ToastCenterUtils {

    /**
     * Created on first use and then reused with setText. It keeps the Context of the call that
     * created it, and a new message replaces the one on screen.
     */
    private static Toast toast;
    /**
     * Created only by showTop; the other show calls cancel it after showing toast, so the two do
     * not overlap.
     */
    private static Toast topToast;
    /**
     * The fallback dialog on screen. Each fallback call dismisses it before replacing it, and
     * runnable dismisses whatever this holds when it fires.
     */
    private static AlertDialog dialog;
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private ToastCenterUtils() {
    }

    /**
     * Hides toast and dialog; topToast is left as it is.
     */
    public static void cancel() {
        if (toast != null) toast.cancel();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Bound to the main looper, so the delayed dismissal runs on the UI thread whatever thread
     * scheduled it.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    private static Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * A single shared instance, so removeCallbacks in show(int) can cancel an earlier pending
     * dismissal. Exceptions from dismissing are printed and swallowed.
     */
    static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On姿势判断是否拥有通知权限
     *
     * @param context 上下文
     * @return 是否拥有权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {

        // From KitKat on, this asks AppOpsManager through reflection whether the post-notification
        // op is MODE_ALLOWED for this app's uid and package. A reflection failure yields false,
        // which sends callers to the dialog path, and older releases report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass
                        .getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                                String.class);
                Field opPostNotificationValue = appOpsClass
                        .getDeclaredField(OP_POST_NOTIFICATION);

                // The op is a static field, so the object passed to get is ignored.
                int value = (Integer) opPostNotificationValue
                        .get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps,
                        value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return true;
        }


    }


    /**
     * Fallback Context read by show(String) and showLong(String).
     */
    private static Context context;

    public static void setContext(Context context1) {
        context = context1;
    }

    /**
     * Restarts the dismissal timer: a pending run of runnable is removed before it is posted again
     * after time milliseconds, so only the latest dialog's timeout counts.
     */
    private static void show(int time) {
        try {
            getHandler().removeCallbacks(runnable);
            getHandler().postDelayed(runnable, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param context 上下文
     * @param msg     内容
     */
    public static synchronized void show(Context context, String msg) {
        if (isNotificationEnabled(context)) {
            // Because the toast is reused, a second call before the first disappears just swaps
            // the text; showing it also cancels topToast.
            if (toast == null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast.setText(msg);
            }
            toast.show();
            if (topToast != null) {
                topToast.cancel();
            }

        } else {
            // Used when toasts cannot be shown. The previous dialog is closed first so only one
            // stays open, and the new one closes itself after 2000 ms.
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(msg)
                        .show();

                show(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param msg 内容
     */
    public static synchronized void show(String msg) {

        // Needs setContext first, since isNotificationEnabled dereferences the stored context.
        if (isNotificationEnabled(context)) {
            if (toast == null && context != null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast.setText(msg);
            }
            toast.show();
            if (topToast != null) {
                topToast.cancel();
            }

        } else {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(msg)
                        .show();

                show(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param msg 内容
     */
    public static synchronized void showTop(Context context, String msg, int time) {
        // topToast gets the same create-once, then setText handling as toast, and the dialog
        // fallback matches show with a 2000 ms timeout.
        if (isNotificationEnabled(context)) {
            if (topToast == null && context !=null) {
                topToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                topToast.setGravity(Gravity.CENTER,0, 0);
            } else {
                topToast.setText(msg);
            }
            topToast.setGravity(Gravity.CENTER, 0, 0);
            topToast.show();

        } else {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(msg)
                        .show();

                show(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param msg 内容
     */
    public static synchronized void showLong(String msg) {
        // Like show(String), but with Toast.LENGTH_LONG and a 3000 ms dialog timeout. If toast
        // already exists from a short call, it is reused and keeps that short duration.
        if (isNotificationEnabled(context)) {
            if (toast == null && context != null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast.setText(msg);
            }
            toast.show();
            if (topToast != null) {
                topToast.cancel();
            }

        } else {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(msg)
                        .show();

                show(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param message 内容
     */
    public static synchronized void showLong(Context context, String message) {
        // Context version of showLong(String), with the same reuse of an existing toast and the
        // same 3000 ms dialog timeout.
        if (isNotificationEnabled(context)) {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast.setText(message);
            }
            toast.show();
            if (topToast != null) {
                topToast.cancel();
            }

        } else {

            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(message)
                        .show();

                show(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
