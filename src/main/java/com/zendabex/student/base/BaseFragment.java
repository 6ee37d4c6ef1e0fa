/*
 * Gives the app's fragments shared setup: on attach it opens the "config" and "common_config"
 * files under the app's config path, and once the view exists it finds the optional network-error
 * panel and its retry button and wires the button to the overridable retry hook. Subclasses show
 * or hide that panel and override refresh, scrollToTop and retry. They also receive
 * onRequestPermissionsEnd once the location request started by getPersimmions finishes, including
 * after a denial prompt is dismissed. Static helpers estimate whether a virtual navigation bar is
 * present, and getAccurateScreenDpi reads the real screen size.
 */
package com.zendabex.student.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.joker.api.Permissions4M;
import com.zendabex.student.R;
import com.zendabex.student.dialog.PromptDialog;
import com.zendabex.student.dialog.UpdatePromptDialog;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BaseFragment extends Fragment {
    protected Activity context;
    protected ConfigFileUtils sp;
    protected ConfigFileUtils common_config;
    protected PromptDialog promptDialog;
    protected ViewGroup ui_network_error;
    protected TextView retry;
    private UpdatePromptDialog updatePromptDialog;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The fields are set only in this Activity overload; the Context overload below adds
        // nothing beyond calling super.
        this.context = context;
        sp = ConfigFileUtils.getInstance(this.context, Constants.getConfigPath(this.context)+"/config");
        common_config = ConfigFileUtils.getInstance(this.context, Constants.getConfigPath(this.context)+"/common_config");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void scrollToTop() {
    }

    public void refresh() {
    }

    protected void retry() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // This branch handles a retry button that onViewCreated did not find. Otherwise the
        // existing button is bound again, so clicks reach this fragment's retry implementation.
        if (retry == null && getView() != null) {
            retry = getView().findViewById(R.id.retry);
            if (retry != null) {
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry();
                    }
                });
            }
        } else if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layouts without the network_error id leave ui_network_error null, and then the show and
        // hide helpers do nothing.
        ui_network_error = view.findViewById(R.id.network_error);
        retry = getView().findViewById(R.id.retry);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
    }

    protected void hideNetworkError() {
        // Visibility is changed only while the panel is currently shown.
        if (ui_network_error != null && ui_network_error.getVisibility() == View.VISIBLE) {
            ui_network_error.setVisibility(View.GONE);
        }
    }

    protected void showNetworkError() {
        if (ui_network_error != null) {
            ui_network_error.setVisibility(View.VISIBLE);
            retry.requestFocus();
        }
    }

    /**
     * 检测是否有虚拟导航栏
     */
    public static boolean checkNavigationBarShow(@NonNull Context context, @NonNull Window window) {
        boolean show = false;
        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        View decorView = window.getDecorView();
        Configuration conf = context.getResources().getConfiguration();
        // In landscape the real display width is compared with the content view width. In portrait
        // the bottom of the visible frame is compared with the real height; for example, a real
        // height of 2340 with a visible bottom of 2214 reports a bar.
        if (Configuration.ORIENTATION_LANDSCAPE == conf.orientation) {
            View contentView = decorView.findViewById(android.R.id.content);
            if (point.x != contentView.getWidth()) {
                show = true;
            }
        } else {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            if (rect.bottom != point.y) {
                show = true;
            }
        }
        return show;
    }


    /**
     * 判断虚拟导航栏是否存在
     */
    public static boolean navigationBarExist2(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Before API 17 getRealMetrics is not called, so the real sizes stay 0, the differences
        // are never positive, and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Any shortfall of the app's usable area against the physical screen counts as a bar; for
        // example, a real 1080x1920 screen against a usable 1080x1794 area gives true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    @TargetApi(23)
    public void getPersimmions() {
        // Below API 23 runtime permission requests do not apply, so nothing is requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Only the location permissions still missing are requested, under request code 1,
            // which onRequestPermissionsResult handles.
            if (permissions.size() > 0) {//有权限没有通过，需要申请
                String[] str = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    str[i] = permissions.get(i);
                }
                //申请权限
                requestPermissions(str, 1);
            }
        }
    }

    /**
     * 获取屏幕高宽方法
     */
    @SuppressWarnings("rawtypes")
    public int[] getAccurateScreenDpi() {
        // Returns {width, height} in physical pixels; if the reflective call fails, the array
        // stays {0, 0}.
        int[] screenValues = new int[2];
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenValues[0] = dm.widthPixels;
            screenValues[1] = dm.heightPixels;
            LogUtils.e("屏幕宽:" + screenValues[0] + " " + "屏幕高:" + screenValues[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenValues;
    }

    protected void onRequestPermissionsEnd() {

    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes first to the Permissions4M library, then to the framework, and is then
        // checked here for this class's request code 1.
        Permissions4M.onRequestPermissionsResult(context, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.e("获取权限返回");
        switch (requestCode) {
            case 1:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && grantResults != null) {
                    // Only the first result is checked. An empty array, which the platform
                    // delivers when the request is cancelled, falls to the success branch and ends
                    // the flow at once.
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // The denial is recorded in the separate "location" config file before the
                        // prompt is shown.
                        ConfigFileUtils.getInstance(context, "location").edit().putBoolean("locationPersimmion", true).commit();
                        promptDialog = new PromptDialog(context);
                        // onRequestPermissionsEnd waits for the prompt to close, so subclasses
                        // continue only after the user has dismissed it.
                        promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onRequestPermissionsEnd();
                            }
                        });
                        promptDialog.show();
                    } else {
                        LogUtils.e("权限获取成功");
                        onRequestPermissionsEnd();
                    }
                }
                break;
        }
    }

    public void showUpdateDialog() {
        // One dialog is created lazily and reused. A dialog that is already visible is dismissed
        // and shown again rather than stacked, and nothing is shown while the host activity is
        // finishing.
        if (updatePromptDialog == null) {
            updatePromptDialog = new UpdatePromptDialog(context);
        }
        if (updatePromptDialog.isShowing()) {
            updatePromptDialog.dismiss();
        }
        if (!context.isFinishing()) {
            updatePromptDialog.show();
        }
    }

    /**
     * Being non-static, each receiver is tied to one fragment and triggers that fragment's refresh
     * on any broadcast it receives.
     */
    public class FragmentRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}
