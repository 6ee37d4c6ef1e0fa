/*
 * Shows centered messages in custom layouts: plain text from dialog_text_toast, or an icon plus
 * text for success and warning. When the app may post notifications, each call cancels the
 * previous Toast and builds a new one, whose inflated view is scaled by AutoUtils. Otherwise it
 * falls back to an AlertDialog or IconToastDialog that the main-thread Handler dismisses after two
 * or three seconds. Static fields hold the current toasts, dialogs and a fallback Context shared
 * by all calls, and the String-only overloads do nothing until setContext supplies a Context.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendabex.student.R;
import com.zendabex.student.dialog.IconToastDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Toast 工具类
 */
public class ToastUtils {

    /**
     * Replaced on every call rather than reused: the old one is cancelled and a new Toast with a
     * fresh view is made.
     */
    private static Toast toast;
    /**
     * Set only by showTop; the other toast paths cancel it after showing their own.
     */
    private static Toast topToast;
    /**
     * Toast with the icon layout for showSuccess and showWarning, replaced on each call.
     */
    private static Toast iconToast;
    /**
     * Text fallback dialog; runnable dismisses whatever this holds when it fires.
     */
    private static AlertDialog dialog;
    /**
     * Icon fallback dialog. It has its own dismissal runnable, so its timer and the text dialog's
     * timer never cancel each other.
     */
    private static IconToastDialog iconToastDialog;
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    private ToastUtils() {
    }

    /**
     * Main-looper Handler for delayed dismissals and, in show(Context, String), for building the
     * toast on the UI thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    private static Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * Restarts the icon dialog's timer: a pending dismissal is removed and posted again delay
     * milliseconds later.
     */
    private static void hideIconToast(int delay) {
        try {
            getHandler().removeCallbacks(iconToastRunnable);
            getHandler().postDelayed(iconToastRunnable, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A shared instance, so show(int) can remove a pending run before posting again; failures
     * while dismissing are printed and ignored.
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
    private static final Runnable iconToastRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (iconToastDialog != null) {
                    iconToastDialog.dismiss();
                }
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

        // From KitKat on, this reflectively calls checkOpNoThrow with the OP_POST_NOTIFICATION
        // value for this app's uid and package, and returns whether the result is MODE_ALLOWED. A
        // reflection failure returns false, which routes callers to the dialog fallback, and older
        // releases return true.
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


    private static Context context;

    /**
     * Stores the Context used by show(String), showSuccess(String) and showWarning(String).
     */
    public static void setContext(Context context1) {
        context = context1;
    }

    /**
     * Restarts the text dialog's timer, so only the latest dialog's timeout is pending.
     */
    private static synchronized void show(int time) {
        try {
            getHandler().removeCallbacks(runnable);
            getHandler().postDelayed(runnable, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 picks the success icon and any other value the warning icon, both in the toast layout
     * and in IconToastDialog. A null Context returns before anything is shown.
     */
    private static synchronized void showIconToast(Context context, String msg, int type) {
        if (context == null) return;
        if (isNotificationEnabled(context)) {
            if (iconToast != null) {
                iconToast.cancel();
            }
            iconToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // The layout is inflated with no parent, then scaled by AutoUtils before it becomes
            // the toast's view.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_icon_toast, null);
            ImageView iconView = view.findViewById(R.id.toast_icon);
            int res = R.mipmap.toast_icon_success;
            if (type == 1) {
                res = R.mipmap.toast_icon_success;
            } else {
                res = R.mipmap.toast_icon_warning;
            }
            iconView.setImageResource(res);
            TextView messageView = view.findViewById(R.id.toast_message);
            messageView.setText(msg);
            AutoUtils.auto(view);
            iconToast.setView(view);
            iconToast.setGravity(Gravity.CENTER, 0, 0);
            iconToast.show();
            // An icon toast also cancels topToast, as the text toasts do.
            if (topToast != null) {
                topToast.cancel();
            }
        } else {
            // Without notification access, the previous icon dialog is dismissed, and a new
            // IconToastDialog closes itself after 2000 ms.
            try {
                if (iconToastDialog != null) {
                    iconToastDialog.dismiss();
                }
                iconToastDialog = new IconToastDialog(context)
                        .setMessage(msg)
                        .setIcon(type);
                iconToastDialog.show();
                hideIconToast(2000);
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
    public static synchronized void show(Context context, String msg) {

        try {
            // The toast path posts its build to the main Handler, so the new Toast and view are
            // made on the UI thread. The old toast is cancelled right away, before the post runs.
            if (isNotificationEnabled(context)) {
                if (toast != null) {
                    toast.cancel();
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                        //得到我们自定义的 view
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
                        //然后查找我们自定义 view 当中的控件
                        TextView tv_content = (TextView) view.findViewById(R.id.message);
                        //将对应的信息显示
                        tv_content.setText(msg);
                        AutoUtils.auto(view);
                        //调用Toast对象的 setView()方法加载 view
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if (topToast != null) {
                            topToast.cancel();
                        }
                    }
                });

            } else {

                // The current dialog is captured before the field is replaced, so the posted
                // dismissal closes the old dialog and not the one created below.
                final AlertDialog oldDialog = dialog;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (oldDialog != null) {
                            oldDialog.dismiss();
                        }


                    }
                });
                //得到我们自定义的 view
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
                //然后查找我们自定义 view 当中的控件
                TextView tv_content = (TextView) view.findViewById(R.id.message);
                //将对应的信息显示
                tv_content.setText(msg);
                AutoUtils.auto(view);
                // Built on the calling thread, unlike the toast path; its 2000 ms dismissal then
                // runs on the main thread.
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setView(view)
                        .show();

                show(2000);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success variants pass type 1 and warning variants type 2, which showIconToast maps to the
     * two icons.
     */
    public static void showSuccess(Context context, String msg) {
        showIconToast(context, msg, 1);
    }

    public static void showSuccess(String msg) {
        showIconToast(context, msg, 1);
    }

    public static void showWarning(Context context, String msg) {
        showIconToast(context, msg, 2);
    }

    public static void showWarning(String msg) {
        showIconToast(context, msg, 2);

    }

    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param msg 内容
     */
    public static synchronized void show(String msg) {
        // Does nothing when no Context has been set, since both branches test context first.
        // Unlike show(Context, String), the toast and dialog here are built on the calling thread,
        // and only the old dialog's dismissal is posted.
        if (context != null && isNotificationEnabled(context)) {
            if (toast != null) {
                toast.cancel();
            }


            // Cancelling and recreating, instead of setText, lets the custom view be rebuilt
            // around the new message.
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
            //然后查找我们自定义 view 当中的控件
            TextView tv_content = (TextView) view.findViewById(R.id.message);
            //将对应的信息显示
            tv_content.setText(msg);
            AutoUtils.auto(view);
            //调用Toast对象的 setView()方法加载 view
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (topToast != null) {
                topToast.cancel();
            }

        } else {

            if (context != null) {
                try {
                    // Captured for the same reason as in show(Context, String): dialog is
                    // reassigned below before the posted dismissal runs.
                    final AlertDialog oldDialog = dialog;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (oldDialog != null) {
                                oldDialog.dismiss();
                            }


                        }
                    });//得到我们自定义的 view
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
                    //然后查找我们自定义 view 当中的控件
                    TextView tv_content = (TextView) view.findViewById(R.id.message);
                    //将对应的信息显示
                    tv_content.setText(msg);
                    AutoUtils.auto(view);
                    dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setView(view)
                            .show();
                    show(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }
    }

    /**
     * 通知权限关闭导致Toast无法显示时改为Dialog
     *
     * @param msg 内容
     */
    public static synchronized void showTop(Context context, String msg, int time) {
        // Builds topToast with the same text layout; its fallback shares the single dialog field
        // and 2000 ms timer with show.
        if (isNotificationEnabled(context)) {
            if (topToast != null) {
                topToast.cancel();
            }
            topToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
            //然后查找我们自定义 view 当中的控件
            TextView tv_content = (TextView) view.findViewById(R.id.message);
            //将对应的信息显示
            tv_content.setText(msg);
            AutoUtils.auto(view);
            //调用Toast对象的 setView()方法加载 view
            topToast.setView(view);
            topToast.setGravity(Gravity.CENTER, 0, 0);
            topToast.show();
        } else {

            try {
                final AlertDialog oldDialog = dialog;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (oldDialog != null) {
                            oldDialog.dismiss();
                        }


                    }
                });
                //得到我们自定义的 view
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
                //然后查找我们自定义 view 当中的控件
                TextView tv_content = (TextView) view.findViewById(R.id.message);
                //将对应的信息显示
                tv_content.setText(msg);
                AutoUtils.auto(view);
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setView(view)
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
     * @param message 内容
     */
    public static synchronized void showLong(Context context, String message) {
        // Long variant: Toast.LENGTH_LONG for the toast and a 3000 ms timeout for the fallback
        // dialog, otherwise the same steps as show(String) on the calling thread.
        if (isNotificationEnabled(context)) {
            if (toast != null) {
                toast.cancel();
            }


            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
            //然后查找我们自定义 view 当中的控件
            TextView tv_content = (TextView) view.findViewById(R.id.message);
            //将对应的信息显示
            tv_content.setText(message);
            AutoUtils.auto(view);
            //调用Toast对象的 setView()方法加载 view
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (topToast != null) {
                topToast.cancel();
            }

        } else {

            try {
                final AlertDialog oldDialog = dialog;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (oldDialog != null) {
                            oldDialog.dismiss();
                        }


                    }
                });
                //得到我们自定义的 view
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_text_toast, null);
                //然后查找我们自定义 view 当中的控件
                TextView tv_content = (TextView) view.findViewById(R.id.message);
                //将对应的信息显示
                tv_content.setText(message);
                AutoUtils.auto(view);
                dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setView(view)
                        .show();
                show(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
