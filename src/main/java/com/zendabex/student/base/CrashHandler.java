/*
 * Installs itself as the process-wide handler for uncaught exceptions and turns each crash, with
 * its cause chain and device, user, app and page details, into JSON that is posted to the server.
 * When an earlier default handler existed, it waits up to two seconds on a latch that the request
 * callbacks release, then passes the crash on to that handler. Otherwise a new looper thread
 * either calls the registered listener or shows a toast and kills the process two seconds later.
 * init must run before any crash so the context and earlier handler are set.
 */
package com.zendabex.student.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Context mContext;
    /**
     * Stays null unless the two-argument init is used; null selects the toast-and-kill path.
     */
    private CrashHandlerListener crashHandlerListener = null;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        // Lazily creates the single instance on first call.
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 默认的异常
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = null;

    /**
     * 上报结束（成功或失败）
     */
    private final CountDownLatch uploaded = new CountDownLatch(1);

    /**
     * 上报异常
     */
    private void uploadedExceptionToServer(Throwable e) {
        uploadUncaughtException(e);
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.mContext = context;
        // The earlier default must be read before replacing it; in the other order it would read
        // back this handler, and forwarding would call itself again and again.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * uncaught exception
     */

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // 上报异常
        uploadedExceptionToServer(throwable);
        //Checking if the default is not null ensures you do not overwrite existing user handler
        if (defaultUncaughtExceptionHandler != null) {
            // 等上报结束（回调在主线程，主线程崩溃时最多等2秒），再调用默认的异常处理方法
            try {
                // The latch starts at one and only the request callbacks release it; if neither
                // runs, await returns after two seconds and the crash is forwarded anyway, since
                // the result is ignored.
                uploaded.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        } else {
            // 如果用户没有设置默认的异常处理方法，则自己关闭程序
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A looper on this new thread lets Handler and the toast work here, and loop
                    // below keeps the thread alive until the delayed kill runs.
                    Looper.prepare();
                    if (crashHandlerListener != null) {
                        crashHandlerListener.uncaughtException();
                    } else {
                        ToastUtils.show("很抱歉，程序出现异常，即将退出");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 2000 ms after the toast is shown, ending the process.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        }, 2000);
                    }

                    Looper.loop();
                }
            }).start();
        }
    }

    private void uploadUncaughtException(Throwable e) {
        if (null == e) {
            return;
        }
        //1. 获取异常信息。
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        e.printStackTrace(printWriter);

        Throwable cause = e.getCause();
        // 循环着把所有的异常信息写入writer中
        while (null != cause) {
            // Each cause in the chain is printed in turn until getCause returns null.
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = stringWriter.toString();
        //1. 获取异常信息，end。
        printWriter.close();

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "uncaughtError");
            obj.put("system", "android");
            obj.put("errorDesc", e.getMessage());
            obj.put("errorDescription", result);
            obj.put("deviceModel", Build.MODEL);
            // userId is sent as an empty string when none is stored.
            String userId = ConfigFileUtils.getInstance(mContext, Constants.getConfigPath(mContext)+"/config").getString("userId", "");
            obj.put("userId", userId);

            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                obj.put("appVersion", packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

            obj.put("systemVersion", Build.VERSION.RELEASE);
            obj.put("currentPage", BaseActivity.currentPageName);
            LogUtils.e("上报数据:"+obj.toString());
            // The request runs asynchronously, and both callbacks count the latch down, so success
            // and failure each end the wait.
            MyHttpUtils.requestPost(mContext, false, Constants.BaseUrl
                    +"/v2/upload/mistake", obj.toString(), new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult error) {
                    LogUtils.e("上报错误失败");
                    uploaded.countDown();
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("上报错误成功");
                    uploaded.countDown();
                }
            });
        } catch (JSONException exception) {
            // A JSON failure skips the request, so the latch is never released and the wait lasts
            // the full two seconds.
            exception.printStackTrace();
        }
    }

    public void init(Context context, CrashHandlerListener crashHandlerListener) {
        init(context);
        this.crashHandlerListener = crashHandlerListener;
    }

    /**
     * Called on the new looper thread in place of the toast; this class then does not kill the
     * process itself.
     */
    public interface CrashHandlerListener {
        void uncaughtException();
    }
}
