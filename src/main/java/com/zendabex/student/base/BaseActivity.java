/*
 * Base for the app's activities. onCreate opens two ConfigFileUtils stores under
 * Constants.getConfigPath. It then registers receivers for the download progress broadcast and for
 * wifi state, as the subclass's flags ask; these call the empty hooks onProgressUpDate and
 * OnWifiDisconnect, which subclasses override. onDestroy unregisters by the same flags, so a flag
 * changed after onCreate would unregister a receiver that was never registered, which throws.
 * onStart finds the shared network_error and retry views by id and routes retry taps to retry(),
 * and showNetworkError and hideNetworkError toggle that error view. The static helpers measure the
 * status bar, the navigation bar and the screen's aspect ratio.
 */
package com.zendabex.student.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.zendabex.student.R;
import com.zendabex.student.dialog.UpdatePromptDialog;
import com.zendabex.student.service.FloatService;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * 当前显示的页面，上报错误时使用
     */
    public static String currentPageName = "";

    /**
     * The activity itself, set at the start of onCreate, so subclasses and anonymous listeners can
     * use it as a Context.
     */
    protected Activity context;
    /**
     * Store backed by the file config under the config path; configFileUtils is assigned this same
     * instance.
     */
    protected ConfigFileUtils sp;
    /**
     * Separate store backed by the file common_config in the same directory as sp.
     */
    protected ConfigFileUtils common_config;
    /**
     * Alias of sp, not a third store.
     */
    protected ConfigFileUtils configFileUtils;
    /**
     * 子类在 super.onCreate 之前设置：是否监听视频下载进度、wifi 状态，状态栏是否用深色字体
     */
    protected boolean needListenerProgress = false;
    protected boolean needListenerNetWork = false;
    protected boolean darkStatubar = true;
    /**
     * 页面由 Fragment 组成时不保存 Fragment 状态，避免重建后重叠
     */
    protected boolean hasFragment = false;
    /**
     * Filled in onStart only if the subclass layout has a view with id network_error; while it is
     * null, showNetworkError and hideNetworkError do nothing.
     */
    protected ViewGroup ui_network_error;
    protected TextView retry;
    /**
     * Created on the first showUpdateDialog call and reused after that.
     */
    private UpdatePromptDialog updatePromptDialog;

    /**
     * 视频下载进度（VideoCacheUtils 发出）
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivered on the main thread, because registerReceiver is called without a handler,
            // so overrides can touch views directly.
            onProgressUpDate(intent);
        }
    };

    /**
     * wifi 状态变化
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnWifiDisconnect(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The path is Constants.getConfigPath plus a file name; sp and common_config differ only
        // in that name.
        sp = ConfigFileUtils.getInstance(this, Constants.getConfigPath(this) + "/config");
        common_config = ConfigFileUtils.getInstance(this, Constants.getConfigPath(this) + "/common_config");
        configFileUtils = sp;
        // The action string must match the one the sender broadcasts; the receiver stays
        // registered until onDestroy.
        if (needListenerProgress) {
            registerReceiver(progressReceiver, new IntentFilter("updataDownloadProgress"));
        }
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the hook can run at once with the
        // current state, not only on a later change.
        if (needListenerNetWork) {
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    /**
     * 状态栏：深色字体时白色状态栏、内容在状态栏下方；否则透明状态栏（全屏视频等页面）
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so the subclass's content view and its
        // darkStatubar choice are both in place.
        if (darkStatubar) {
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.bgc_ffffff).statusBarDarkFont(true, 0.2f).init();
        } else {
            ImmersionBar.with(this).statusBarDarkFont(false).init();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removes the fragments key after super has written it, so a recreated activity restores
        // no fragments and the subclass builds them again.
        if (hasFragment) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up here rather than in onCreate because subclasses call setContentView after
        // super.onCreate; the null checks keep a view a subclass has already set.
        if (ui_network_error == null) {
            ui_network_error = findViewById(R.id.network_error);
        }
        if (retry == null) {
            retry = findViewById(R.id.retry);
        }
        // Layouts without a retry view skip this; each onStart sets a new listener that replaces
        // the previous one.
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Simple class name only, for example JoinClassActivity, updated each time a page comes to
        // the front.
        currentPageName = getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only what onCreate registered, decided by the same flags.
        if (needListenerProgress) {
            unregisterReceiver(progressReceiver);
        }
        if (needListenerNetWork) {
            unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }

    /**
     * 网络错误页 点击重试
     */
    protected void retry() {
    }

    /**
     * 收到刷新广播
     */
    protected void refresh() {
    }

    /**
     * 视频下载进度更新，intent 中带 name、status
     */
    protected void onProgressUpDate(Intent intent) {
    }

    /**
     * wifi 状态变化，intent 中带 WifiManager.EXTRA_WIFI_STATE
     */
    protected void OnWifiDisconnect(Intent intent) {
    }

    /**
     * 弹出查词等对话框时暂停页面上的播放，子类按需实现
     */
    public void pause() {
    }

    /**
     * 对话框关闭后恢复播放
     */
    public void resume() {
    }

    /**
     * 显示/隐藏护眼计时悬浮窗（需要悬浮窗权限，没有时打开授权页）
     */
    protected void toggleHuyanTimerLabel(boolean show) {
        // On API 23 and up, showing without overlay permission opens the system grant page for
        // this package and returns without starting the service, so the caller has to ask again
        // after the grant; hiding never checks the permission.
        if (show && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        // Both show and hide go through startService, and FloatService reads the boolean extra
        // toggle to decide which.
        Intent intent = new Intent(this, FloatService.class);
        intent.putExtra("toggle", show);
        startService(intent);
    }

    protected void hideNetworkError() {
        // Touches the view only when it is visible, so a call with no error view, or with the view
        // already hidden, does nothing.
        if (ui_network_error != null && ui_network_error.getVisibility() == View.VISIBLE) {
            ui_network_error.setVisibility(View.GONE);
        }
    }

    protected void showNetworkError() {
        if (ui_network_error != null) {
            ui_network_error.setVisibility(View.VISIBLE);
            // Moves focus to the retry button once the error view is shown.
            retry.requestFocus();
        }
    }

    /**
     * 按前 num 个 item 的实际高度设置 ListView 高度（嵌在 ScrollView 中时使用）
     */
    public void setListViewHeight(ListView listView, BaseAdapter adapter, int num) {
        // Items are measured at the list's current width, so this gives correct heights only after
        // the list has been laid out; before layout getWidth is 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        for (int i = 0; i < num; i++) {
            // Builds a new view for each position without a convertView; num must not exceed the
            // adapter's count.
            View listItem = adapter.getView(i, null, listView);
            // An UNSPECIFIED height lets each item report its full wrapped height.
            listItem.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items: 3 items of 100px with 2px dividers give 300 + 2*2 =
        // 304, and a num of 0 gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(num - 1, 0);
        listView.setLayoutParams(params);
    }

    public void showUpdateDialog() {
        if (updatePromptDialog == null) {
            updatePromptDialog = new UpdatePromptDialog(context);
        }
        // Dismissing and then showing the same instance means repeated calls never stack a second
        // dialog.
        if (updatePromptDialog.isShowing()) {
            updatePromptDialog.dismiss();
        }
        // Skips show while the activity is finishing, when its window may already be going away.
        if (!context.isFinishing()) {
            updatePromptDialog.show();
        }
    }

    /**
     * 检测是否有虚拟导航栏
     */
    public static boolean checkNavigationBarShow(@NonNull Context context, @NonNull Window window) {
        // In landscape this compares the real display width with the content view's width; in
        // portrait it compares the bottom of the visible frame with the real height, and any
        // difference counts as a bar. For example, a real height of 2340 with a frame bottom of
        // 2214 gives true. It needs a laid-out window, because an unmeasured content view of width
        // 0 also reads as a bar.
        boolean show = false;
        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        View decorView = window.getDecorView();
        Configuration conf = context.getResources().getConfiguration();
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
     * 判断虚拟导航栏是否存在：屏幕真实尺寸大于应用可用尺寸
     */
    public static boolean isNavigationBarShow(Context context) {
        // getMetrics reports the size left after system decorations and getRealMetrics the full
        // size, so 1080x2340 real against 1080x2214 usable returns true.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        return (realDisplayMetrics.widthPixels - displayMetrics.widthPixels) > 0
                || (realDisplayMetrics.heightPixels - displayMetrics.heightPixels) > 0;
    }

    /**
     * 虚拟导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the framework's dimen by name, and an id of 0 means it was not found, giving 0;
        // this is the configured size whether or not a bar is showing.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (id > 0) {
            height = resources.getDimensionPixelSize(id);
        }
        return height;
    }

    /**
     * 设备是否带虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources resources = context.getResources();
        // Reads the framework's config_showNavigationBar flag and gives false when that resource
        // can't be found; it says nothing about whether the bar is visible now.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }
        return hasNavigationBar;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // -1 signals that the framework resource was not found, unlike getNavigationBarHeight,
        // which returns 0 in that case.
        int hight = -1;
        if (id > 0) {
            hight = resources.getDimensionPixelSize(id);
        }
        return hight;
    }

    /**
     * 是否全面屏（屏幕高宽比大于 16:9 的 1.86）
     */
    public static boolean isBezelLess(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        // Taking the min and max makes the ratio independent of orientation: 1080x2340 gives about
        // 2.17, so true; 1080x1920 gives about 1.78, so false.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        float ratio = (float) height / width;
        LogUtils.e("屏幕高宽比:" + ratio);
        return ratio > 1.86f;
    }

    /**
     * BaseActivity never registers this itself, so whoever registers it must also unregister it;
     * as an inner class it calls refresh() on the activity that created it.
     */
    public class ActivityRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}
