/*
 * Wraps the xUtils HTTP client with the app's shared request handling. Each JSON or form request
 * gets device and version headers, an optional stored session cookie, a loading dialog and a
 * cancel hook. Its callbacks save any new session cookie, broadcast or store medal data, and turn
 * server errors into ErrorResult objects for the caller's OnRequestListener. A server code marked
 * as maintenance clears the stored download queue and starts TimerService, while an
 * expired-session code tries a silent login by the stored mobile number before falling back to
 * LoginActivity. File uploads run singly, synchronously or as a sequential batch whose progress
 * lives in static fields, and downloads save to disk behind a progress dialog. All state is static
 * and shared by every caller, so concurrent requests write to the same flags.
 */
package com.zendabex.student.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.DownLoadProgressDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.PromptDialog;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.medal.bean.MedalBean;
import com.zendabex.student.service.TimerService;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.StringUtils;
import com.zendabex.student.utils.ToastUtils;
import com.umeng.umcrash.UMCrash;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Holds only static members; every method reads or writes the same static fields, so calls from
 * different screens share state.
 */
public class MyHttpUtils {

    /**
     * Set true at the start of either request(...) body and cleared by its cancel, error, finish
     * or success callback; one flag serves all requests, so it reflects whichever call changed it
     * last.
     */
    public static boolean isLoading = false;

    /**
     * Used for both the connect and the read timeout, in milliseconds: 10000 is 10 seconds. The
     * uploads use their own 300 * 1000 instead.
     */
    private static final int ConnectTimeout = 10000;//本地默认超时时间
    /**
     * Copy of the stored cookie value, refreshed on every addCookie call, including an empty
     * string when nothing is stored.
     */
    public static String cookie;
    /**
     * Counts restarts after a 'download exists' error; downloadFile resets it to 0 and the
     * callbacks stop restarting once it reaches 5.
     */
    public static int downloadErrorCount;
    static final int maxErrirCount = 3;
    /**
     * Index of the file the running uploadFileList batch is on; reset to 0 when a batch completes,
     * gives up or is cancelled.
     */
    static int currentFile = 0;
    /**
     * Failed attempts counted across a whole batch, not per file. uploadFile and uploadFileSync
     * set it to 5 for a missing file, so the batch's next count is already past its limit of 3.
     */
    static int errorCount = 0;
    /**
     * True while a batch runs; uploadFile checks it to leave the batch's own loading dialog in
     * place instead of showing or dismissing one itself.
     */
    static boolean isLoadFileList = false;
    /**
     * The one re-login prompt; it is checked before a new prompt is posted, so requests that fail
     * together with an expired session don't each open a prompt.
     */
    static PromptDialog dialog;

    /**
     * Sends the cookie name and value that the request callbacks saved from the session cookie as
     * one 'name=value' Cookie header. With no stored value it returns before adding anything, so
     * the JSON Content-Type header at the end is only added when a cookie exists.
     */
    public static void addCookie(Context activity, RequestParams params) {
        ConfigFileUtils config = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
        String foo = config.getString("Cookie", "");
        // Assigned before the empty check, so an empty stored value also clears the static copy.
        cookie = foo;
        if (TextUtils.isEmpty(foo)) {
            return;
        }
        String cookieName = config.getString("CookieName", "");
        params.addHeader("Cookie", cookieName +
                "=" + foo);
        LogUtils.e("add cookie:" + cookieName);
        // Callers that set their own Content-Type first, such as the multipart uploads, get this
        // one added after theirs.
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
    }

    /**
     * Adds a 'device' header holding a small JSON object with the model and the OS release, plus
     * an 'appVersion' header from the package's versionName. Devices flagged by
     * MyApplication.isXunfei report a fixed model string instead of Build.MODEL. Any exception,
     * such as a failed package lookup, is printed and swallowed, so the device header can be
     * present while appVersion is missing, and the request still goes out.
     */
    public static void addHeader(Context activity, RequestParams params) {
        try {
            JSONObject device = new JSONObject();
            if (MyApplication.isXunfei(activity)) {
                device.put("deviceModel", "iflytek");
            } else {
                device.put("deviceModel", android.os.Build.MODEL);
            }
            device.put("systemVersion", android.os.Build.VERSION.RELEASE);
            params.addHeader("device", device.toString());
            String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            params.addHeader("appVersion", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cached TLS context; once it is set, getSSLContext returns it instead of creating a new one.
     */
    private static SSLContext sslContext;

    /**
     * Builds a TLS context that trusts only the single X.509 certificate read from the app's
     * assets. The certificate goes into an empty KeyStore under the alias 'Trust', and a
     * TrustManagerFactory built on that store supplies the trust managers. Any failure, such as a
     * missing asset, an unreadable certificate or an unknown algorithm, is printed and yields
     * null.
     */
    private static SSLContext getSSLContext(Context context) {
        try {
            // Load CA.cer
            CertificateFactory factory = CertificateFactory
                    .getInstance("X.509");
            InputStream is = context.getAssets().open("api.zendabex.com.cer");
            Certificate ca;
            try {
                ca = factory.generateCertificate(is);
                LogUtils.e("cer:" + ca.getPublicKey().toString());
            } finally {
                is.close();
            }

            // Create a KeyStore containing our trusted ca
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);


            // load(null, null) initialises an empty store; setCertificateEntry throws
            // KeyStoreException on a KeyStore that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("Trust", ca);

            // Create a TrustManager that trusts the ca in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // The cache is checked only after the certificate and trust manager are built, so each
            // call still reads the asset even when the earlier context is returned.
            if (sslContext != null) {
                return sslContext;
            }
            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The local variable shadows the static field, so this class-qualified assignment is
            // what fills the cache.
            MyHttpUtils.sslContext = sslContext;
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return sslContext;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts any JSON object with a 'result' key as success, whatever the value is:
     * '{"result":null}' gives true and '{"error":"x"}' gives false. Text that is not a JSON
     * object, such as '[]' or an HTML page, throws JSONException and gives false.
     */
    public static boolean isSuccess(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            if (!object.has("result")) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Shows the server's own error text as a warning toast when the ErrorResult carries a parsed
     * Result. Otherwise it falls back to msg with a plain toast, which covers the null error the
     * no-network paths pass to onFail.
     */
    public static void onError(Context activity, ErrorResult error, String msg) {
        if (error != null && error.getResult() != null) {
            ToastUtils.showWarning(activity, error.getResult().getError());
        } else {
            ToastUtils.show(activity, msg);
        }
    }

    /**
     * Default-timeout form of the JSON request: ConnectTimeout is used for both the connect and
     * the read timeout. The type codes are 0 GET, 1 POST, 2 PUT and 3 DELETE.
     */
    public static void request(final Context activity, int type, final boolean showDialog,
                               String requestUrl, String content,
                               final OnRequestListener<String> onRequestListener) {
        request(activity, type, showDialog, requestUrl, content,
                onRequestListener, ConnectTimeout);
    }

    /**
     * GET with the loading dialog; the String content makes this the JSON path, where a GET sends
     * no body.
     */
    public static void requestGet(final Context activity,
                                  String requestUrl, String content,
                                  final OnRequestListener<String> onRequestListener) {

        request(activity, 0, true, requestUrl, content, onRequestListener);
    }

    /**
     * Same as the GET above with a caller-chosen timeout, applied to both connect and read.
     */
    public static void requestGet(final Context activity,
                                  String requestUrl, String content,
                                  final OnRequestListener<String> onRequestListener, int timeout) {

        request(activity, 0, true, requestUrl, content, onRequestListener, timeout);
    }

    /**
     * POST with the loading dialog; non-empty content is sent as a JSON body.
     */
    public static void requestPost(final Context activity,
                                   String requestUrl, String content,
                                   final OnRequestListener<String> onRequestListener) {

        request(activity, 1, true, requestUrl, content, onRequestListener);
    }

    public static void requestPost(final Context activity,
                                   String requestUrl, String content,
                                   final OnRequestListener<String> onRequestListener, int timeout) {

        request(activity, 1, true, requestUrl, content, onRequestListener, timeout);
    }

    /**
     * The Map argument selects the form request, so only String and File values are sent, as body
     * parameters, with a text/html Content-Type.
     */
    public static void requestPut(final Context activity,
                                  String requestUrl, Map<String, Object> params,
                                  final OnRequestListener<String> onRequestListener) {

        request(activity, 2, true, requestUrl, params, onRequestListener);
    }

    public static void requestPut(final Context activity,
                                  String requestUrl, Map<String, Object> params,
                                  final OnRequestListener<String> onRequestListener, int timeout) {

        request(activity, 2, true, requestUrl, params, onRequestListener, timeout);
    }

    /**
     * Map form of DELETE; the String form of requestDelete further down sends JSON instead.
     */
    public static void requestDelete(final Context activity,
                                     String requestUrl, Map<String, Object> params,
                                     final OnRequestListener<String> onRequestListener) {

        request(activity, 3, true, requestUrl, params, onRequestListener);
    }

    public static void requestDelete(final Context activity,
                                     String requestUrl, Map<String, Object> params,
                                     final OnRequestListener<String> onRequestListener, int timeout) {

        request(activity, 3, true, requestUrl, params, onRequestListener, timeout);
    }

    /**
     * 同步文件上传
     *
     * @param activity            Activity Context
     * @param fileName            文件路径
     * @param type                文件类型
     */
    public static String uploadFileSync(final Context activity, String fileName, String type) {
        // Blocks the calling thread in postSync until the upload ends, so it must run off the main
        // thread. It returns the raw response body, or an empty string for every failure: no
        // network, missing file, HTTP error or maintenance. Callers therefore can't tell these
        // causes apart from the return value. With no network it also shows a toast and closes any
        // loading dialog.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
            LoadingDialog.dismissLoading();
            ErrorResult error = new ErrorResult();
            Result result = new Result();
            error.setResult(result);
            error.getResult().setError(activity.getResources().getString(R.string.network_error));
            return "";
        }

        RequestParams params = new RequestParams(Constants.BaseUrl + "/v1/upload");
        addHeader(activity, params);
        params.addHeader("Content-Type", "multipart/form-data");
        params.setMultipart(true);
        params.setCharset("utf-8");
        // 300 * 1000 = 300000 ms, five minutes to connect, against the 10-second ConnectTimeout of
        // ordinary requests; the read timeout is left at the library default.
        params.setConnectTimeout(300 * 1000);
        File file = new File(fileName);
        if (!file.exists()) {
            ToastUtils.show(activity, "文件" + fileName + "不存在");
            // errorCount is the counter shared with uploadFileList, and this method never resets
            // it. It stays at 5 until a batch resets it, so a batch that counts a failure before
            // then gets 6 and stops without retrying.
            errorCount = 5;//请求次数
            return "";
        }
        params.addBodyParameter("file", file);
        if (!TextUtils.isEmpty(type)) {
            params.addBodyParameter("type", type);
        }
        // The cookie goes on last, after the multipart body is set up; addCookie also adds its
        // JSON Content-Type when a cookie is stored.
        addCookie(activity, params);
        try {
            return x.http().postSync(params,String.class);
        } catch (Throwable throwable) {
            try {
                // Only HTTP errors carry a server body to inspect; other throwables, such as
                // timeouts and I/O errors, go straight to the logging below and return an empty
                // string.
                if (throwable instanceof HttpException) {
                    HttpException httpEx = (HttpException) throwable;
                    ErrorResult error = new ErrorResult();
                    Result result = null;
                    try {
                        result = GsonUtils.fromJson(httpEx.getResult(), Result.class);
                        error.setResult(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    error.setCode(httpEx.getErrorCode());
                    error.setMessage(httpEx.getResult());
                    if (error.getResult() != null) {
                        // getCode() is called without a null check. A Result whose code is null
                        // throws here, the outer catch prints it, and the method still returns the
                        // empty string at its end.
                        if (error.getResult().getCode().equals("10002")) {//服务器停机维护
                            // Maintenance path: the 'queue' key is removed from the
                            // downloadProgress config, dropping any pending download queue, and
                            // then TimerService is started with the 'TimerService.maintained'
                            // action.
                            ConfigFileUtils.getInstance(activity, "downloadProgress").edit().remove("queue").commit();
                            Intent intent = new Intent(activity, TimerService.class);
                            intent.setAction("TimerService.maintained");
                            // From Android 8 (API 26) on, a service started while the app may be
                            // in the background has to go through startForegroundService; older
                            // versions use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(intent);
                            } else {
                                activity.startService(intent);
                            }
                            return "";
                        }
                    }
                }
                LogUtils.e("同步上传文件失败！");
                throwable.printStackTrace();
                LogUtils.e("同步上传文件失败！111");
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 文件上传
     *
     * @param activity            Activity Context
     * @param fileName            文件路径
     * @param onRequestListener   结果回调
     */
    public static void uploadFile(final Context activity, String fileName, String fileType,
                                  final OnRequestListener<String> onRequestListener) {

        // Passes needDialog false, so no loading dialog is shown for this upload.
        uploadFile(activity, fileName, fileType, false, onRequestListener);
    }

    /**
     * 文件上传
     *
     * @param activity            Activity Context
     * @param fileName            文件路径
     * @param fileType            文件类型
     * @param needDialog          是否显示 请求对话框
     * @param onRequestListener   结果回调
     */
    public static void uploadFile(final Context activity, String fileName, String fileType, final boolean needDialog,
                                  final OnRequestListener<String> onRequestListener) {
        // Asynchronous single-file upload. The response body goes to onSuccess unparsed. Failures
        // reach onFail with null for no network or a missing file, and with an empty ErrorResult
        // for request errors. uploadFileList chains all its attempts through this method, which is
        // why the dialog handling here defers to isLoadFileList.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
            LoadingDialog.dismissLoading();
            ErrorResult error = new ErrorResult();
            Result result = new Result();
            error.setResult(result);
            error.getResult().setError(activity.getResources().getString(R.string.network_error));
            onRequestListener.onFail(null);
            return;
        }

        RequestParams params = new RequestParams(Constants.BaseUrl + "/v1/upload");
        addHeader(activity, params);
        params.addHeader("Content-Type", "multipart/form-data");
        params.setMultipart(true);
        params.setCharset("utf-8");
        params.setConnectTimeout(300 * 1000);
        File file = new File(fileName);
        if (!file.exists()) {
            ToastUtils.show(activity, "文件路径错误！");
            // Sets the shared batch counter so the caller's check (++errorCount < 3) fails at
            // once: 5 becomes 6, and the batch ends instead of retrying a path that cannot exist.
            errorCount = 5;//请求次数
            onRequestListener.onFail(null);
            return;
        }
        params.addBodyParameter("file", file);
        if (!TextUtils.isEmpty(fileType)) {
            params.addBodyParameter("type", fileType);
        }
        addCookie(activity, params);
        // During a batch, uploadFileList owns the 'uploading' dialog, so this one is shown only
        // outside a batch and only when it was asked for.
        if (!isLoadFileList && needDialog) {
            LoadingDialog.showLoading(activity);
        }
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                // Cancel and error close the loading dialog whenever no batch is running, even
                // when needDialog was false.
                if (!isLoadFileList) {
                    LoadingDialog.dismissLoading();
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("上传文件返回:" + result);
                if (!isLoadFileList && needDialog) {
                    LoadingDialog.dismissLoading();
                }
                onRequestListener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isLoadFileList) {
                    LoadingDialog.dismissLoading();
                }
                // The listener receives this fresh ErrorResult with no code or result; the parsed
                // httpError below is used only for the maintenance check.
                ErrorResult error = new ErrorResult();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    ErrorResult httpError = new ErrorResult();
                    try {
                        httpError.setResult(GsonUtils.fromJson(httpEx.getResult(), Result.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    httpError.setCode(httpEx.getErrorCode());
                    httpError.setMessage(httpEx.getResult());
                    // On the maintenance code the callback clears the download queue, starts
                    // TimerService and returns without calling onFail, so neither this listener
                    // nor a batch waiting on it is told of the failure.
                    if (httpError.getResult() != null && httpError.getResult().getCode().equals("10002")) {//服务器停机维护
                        ConfigFileUtils.getInstance(activity, "downloadProgress").edit().remove("queue").commit();
                        Intent intent = new Intent(activity, TimerService.class);
                        intent.setAction("TimerService.maintained");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent);
                        } else {
                            activity.startService(intent);
                        }
                        return;
                    }
                }
                LogUtils.e("上传错误4");
                onRequestListener.onFail(error);
                ex.printStackTrace();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (!isLoadFileList && needDialog) {
                    LoadingDialog.showLoading(activity);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {

            }
        });
    }

    /**
     * 批量文件上传
     *
     * @param activity            Activity Context
     * @param fileNames           文件路径
     * @param onRequestListener   结果回调
     * @param needFileid          是否返回fileId，否则返回url
     */
    public static void uploadFileList(final Context activity, List<String> fileNames, String fileType, final String whereis, final boolean showDialog,
                                      final OnRequestListener<List<String>> onRequestListener, boolean needFileid) {
        // Uploads the files one after another. Each attempt starts from the previous attempt's
        // callback, and each JSON response adds either result.fileId or result.url to
        // newFileNames. That list goes to onSuccess in input order once all files are done.
        // Progress lives in the static currentFile and errorCount, so two batches running at once
        // would share them. errorCount counts failures across the whole batch, and the third
        // counted failure ends the batch with onFail(null), a toast and the dialog closed.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
            LoadingDialog.dismissLoading();
            ErrorResult error = new ErrorResult();
            Result result = new Result();
            error.setResult(result);
            error.getResult().setError(activity.getResources().getString(R.string.network_error));
            onRequestListener.onFail(null);
            return;
        }
        // Collected ids or urls, one per file, in the same order as fileNames.
        final List<String> newFileNames = new ArrayList<>();
        // Set before the first upload so uploadFile leaves this batch's dialog alone.
        isLoadFileList = true;
        // A one-element array lets the anonymous listeners below both read and set the flag, since
        // a captured local must be effectively final.
        final boolean[] cancelled = {false};
        // Pressing cancel resets the shared batch state and calls onFail with an empty ErrorResult
        // at once. An upload already in flight is not cancelled, but its callback sees
        // cancelled[0] and returns without starting another.
        LoadingDialog.CancelPressedListener cancelListener = new LoadingDialog.CancelPressedListener() {
            @Override
            public void onCancelPressed() {
                cancelled[0] = true;
                errorCount = 0;
                currentFile = 0;
                isLoadFileList = false;
                onRequestListener.onFail(new ErrorResult());
            }
        };
        if (showDialog) {
            // currentFile + 1 is the 1-based number of the next file; with three files the first
            // log reads 'whereis:1/3'.
            LogUtils.e(whereis + ":" + (currentFile + 1) + "/" + fileNames.size());
            LoadingDialog.showLoadingWithText(activity, "正在上传...");
            LoadingDialog.setCancelListener(cancelListener);
        }
        // The first upload always uses index 0, while retries and later files use currentFile. So
        // fileNames must not be empty, because get(0) throws, and currentFile is expected to be 0
        // on entry.
        uploadFile(activity, fileNames.get(0),fileType, false, new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult error) {
                if (cancelled[0]) {
                    return;
                }
                // With the pre-increment the sequence is: first failure 1 < 3, retry; second
                // failure 2 < 3, retry; third failure 3, stop. The count isn't reset between
                // files, so one failure on file 1 plus two on file 2 also ends the batch. Passing
                // this keeps the same listener on the chain.
                if (++errorCount < 3) {
                    uploadFile(activity, fileNames.get(currentFile),fileType, false, this);
                } else {
                    errorCount = 0;
                    currentFile = 0;
                    LogUtils.e("上传错误3");
                    onRequestListener.onFail(null);
                    isLoadFileList = false;
                    LoadingDialog.dismissLoading();

                    ToastUtils.show(activity, "文件上传失败!");
                }
            }

            @Override
            public void onSuccess(String result) {
                if (cancelled[0]) {
                    return;
                }
                // A response without a 'result' key counts as a failure and uses the same retry
                // count as a request error.
                if (isSuccess(result)) {
                    try {
                        JSONObject responseObject = new JSONObject(result);
                        JSONObject resultObject = responseObject.getJSONObject("result");
                        // needFileid picks result.fileId, otherwise result.url.
                        if (needFileid) {
                            newFileNames.add("" + resultObject.getString("fileId"));
                        } else {
                            newFileNames.add("" + resultObject.getString("url"));
                        }
                        // The index advances only after a successful parse. When it reaches the
                        // list size, for example 3 of 3, the shared state is reset before
                        // onSuccess receives the list.
                        ++currentFile;
                        if (currentFile == fileNames.size()) {
                            isLoadFileList = false;
                            currentFile = 0;
                            errorCount = 0;
                            onRequestListener.onSuccess(newFileNames);
                        } else {
                            // Before each further file the dialog is shown again and the cancel
                            // listener registered again, so cancel still reaches this batch.
                            if (showDialog) {
                                LoadingDialog.showLoadingWithText(activity, "正在上传...");
                                LoadingDialog.setCancelListener(cancelListener);
                                LogUtils.e(whereis + ":" + (currentFile + 1) + "/" + fileNames.size());
                            }
                            uploadFile(activity, fileNames.get(currentFile),fileType, false, this);
                        }
                    } catch (JSONException e) {
                        // A 'result' missing the chosen key throws JSONException. It is only
                        // printed, so the chain stops with neither onSuccess nor onFail called.
                        e.printStackTrace();
                    }
                } else {
                    if (++errorCount < 3) {
                        uploadFile(activity, fileNames.get(currentFile),fileType, false, this);
                    } else {
                        errorCount = 0;
                        currentFile = 0;
                        LogUtils.e("上传错误2");
                        onRequestListener.onFail(null);
                        isLoadFileList = false;
                        LoadingDialog.dismissLoading();
                        ToastUtils.show(activity, "文件上传失败!");
                    }
                }
            }
        });

    }

    /**
     * 批量文件上传
     *
     * @param activity            Activity Context
     * @param fileNames           文件路径
     * @param onRequestListener   结果回调
     */
    public static void uploadFileList(final Context activity, List<String> fileNames, String fileType, final String whereis, final boolean showDialog,
                                      final OnRequestListener<List<String>> onRequestListener) {
        // needFileid defaults to true, so the list handed to onSuccess holds file ids.
        uploadFileList(activity, fileNames,fileType, whereis, showDialog, onRequestListener, true);
    }

    /**
     * 请求服务器
     *
     * @param activity            Activity Context
     * @param type                请求方式 0:GET 1:POST 2:PUT 3:DELETE
     * @param showDialog          是否显示 请求对话框
     * @param requestUrl          请求地址
     * @param content             发送内容
     * @param onRequestListener   监听器
     * @param connectTimeout      超时时间
     */
    public static void request(final Context activity, int type, final boolean showDialog,
                               final String requestUrl, String content,
                               final OnRequestListener<String> onRequestListener,
                               int connectTimeout) {
        // Builds one JSON or bodiless request and dispatches it by type code: 0 GET, 1 POST, 2
        // PUT, 3 DELETE. Any other code sends nothing and leaves isLoading true. On success the
        // session cookie is saved, medal data is handled, and the raw body goes to onSuccess. HTTP
        // errors are parsed into an ErrorResult: the maintenance and expired-session codes get
        // their own handling, and every other failure goes to onFail and is reported through
        // uploadNetworkError.
        isLoading = true;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
            LoadingDialog.dismissLoading();
            ErrorResult error = new ErrorResult();
            Result result = new Result();
            error.setResult(result);
            error.getResult().setError(activity.getResources().getString(R.string.network_error));
            onRequestListener.onFail(null);
            return;
        }
        LogUtils.e("request-url:" + requestUrl);
        RequestParams params = new RequestParams(requestUrl);
        // Per-request id, sent as the requestId header and repeated in any error report for this
        // call.
        String requestID = StringUtils.getRequestId();
        addHeader(activity, params);
        params.addHeader("requestId", requestID);
        params.setConnectTimeout(connectTimeout);
        params.setReadTimeout(connectTimeout);
        // Retries are off, so each failure reaches onError once, and the error report and re-login
        // handling run at most once per call.
        params.setMaxRetryCount(0);
        // A GET, or any request with null or empty content, sends no body; otherwise the content
        // is sent as a JSON body. For example, type 1 with '{"a":1}' posts that JSON, while type 1
        // with '' goes out as a POST without a body.
        if (type ==0 || TextUtils.isEmpty(content)) {
            params.addHeader("Content-Type", "text/html");
        }else {
            params.setAsJsonContent(true);
            params.setBodyContent(content);
            params.addHeader("Content-Type", "application/json");
        }
        params.setCacheMaxAge(0);
        params.setMaxRetryCount(0);
        addSSL(activity, requestUrl, params);
        // Lets xUtils keep response cookies in DbCookieStore, which onSuccess reads back to find
        // the session cookie.
        params.setUseCookie(true);
        // Registration, login, the silent login and the map JSON go out without the stored cookie.
        // The two user endpoints are matched by the full URL, the map by its suffix and the silent
        // login by substring.
        if (!(requestUrl.equals(Constants.BaseUrl + "/v3/users")
                || requestUrl.equals(Constants.BaseUrl + "/v2/users/auth")
                || requestUrl.endsWith("china.json") || requestUrl.contains("users/other/login"))) {//注册、登录、查询上传地图不用传cookie
            addCookie(activity, params);
        }
        if (showDialog) {
            LoadingDialog.showLoading(activity);
        }
        Callback.Cancelable cancelable = null;
        Callback.CommonCallback callback = new Callback.CommonCallback<String>() {


            @Override
            public void onCancelled(CancelledException cex) {
                LoadingDialog.dismissLoading();
                isLoading = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isLoading = false;
                LoadingDialog.dismissLoading();

                // Gathers the stack trace of ex and of each cause in turn into one string for the
                // error report.
                StringWriter stringWriter = new StringWriter();
                PrintWriter writer = new PrintWriter(stringWriter);
                ex.printStackTrace(writer);
                Throwable throwable = ex.getCause();
                while (throwable != null) {
                    throwable.printStackTrace(writer);
                    throwable = throwable.getCause();
                }
                writer.close();
                String errorMsg = stringWriter.toString();//错误栈
                String url = requestUrl;
                final int i = url.indexOf("/");
                String subUrl = url.substring(i+1);
                if (ex instanceof HttpException) {

                    HttpException httpEx = (HttpException) ex;
                    LogUtils.e("链接:" + requestUrl + "请求出错." + "\n" + "errorCode:" + httpEx.getErrorCode() +
                            "\n" + "result:" + httpEx.getResult());


                    ErrorResult error = new ErrorResult();
                    Result result = null;
                    // If parsing the body throws, it is printed and error keeps no result, which
                    // skips both special codes below and leads to the ordinary onFail and report.
                    try {
                        result = GsonUtils.fromJson(httpEx.getResult(), Result.class);
                        error.setResult(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    error.setCode(httpEx.getErrorCode());
                    error.setMessage(httpEx.getResult());
                    if (error.getResult() != null) {

                        // Maintenance: the listener is told first, then the download queue is
                        // dropped and TimerService is started; no error report is sent on this
                        // path.
                        if ("10002".equals(error.getResult().getCode())) {//服务器停机维护
                            onRequestListener.onFail(error);
                            //正在下载，则停止下载
                            ConfigFileUtils.getInstance(activity,"downloadProgress").edit().remove("queue").commit();

                            Intent intent = new Intent(activity, TimerService.class);
                            intent.setAction("TimerService.maintained");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(intent);
                            } else {
                                activity.startService(intent);
                            }
                            return;
                        }else if ("20100".equals(error.getResult().getCode()) && !requestUrl.contains("users/auth")) {//身份失效
                            // 身份失效时先用手机号重新登录一次，失败则需要用户重新登录

                            final ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
                            // Expired session on any URL not containing 'users/auth': the stored
                            // login flag is cleared and a silent login by the stored mobile number
                            // is tried. The caller's listener is not called on this path and no
                            // error report is sent.
                            configFileUtils.edit().putBoolean("isLogined", false).commit();

                            if (!TextUtils.isEmpty(configFileUtils.getString("mobile", ""))) {
                                // The silent login is itself a bodiless GET without a dialog
                                // through this same method. Its URL contains 'users/other/login',
                                // so it goes out without the stored cookie, and its own onSuccess
                                // saves any new session cookie. Any failure of it, including no
                                // network, reaches onFail and reLogin.
                                MyHttpUtils.requestGet(activity, false, (Constants.BaseUrl + "/v1/users/other/login?cu=" + configFileUtils.getString("mobile", "")), "", new OnRequestListener<String>() {
                                    @Override
                                    public void onFail(ErrorResult error) {
                                        reLogin(activity);
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            final JSONObject jsonObject = new JSONObject(result);
                                            // The response is acted on only when result.toast is a
                                            // non-empty string. With no toast, or any other shape,
                                            // nothing more happens here and config keeps isLogined
                                            // false.
                                            if (jsonObject.has("result")) {
                                                if (jsonObject.getJSONObject("result").has("toast")) {
                                                    if (!TextUtils.isEmpty(jsonObject.getJSONObject("result").getString("toast"))) {

                                                        // An Activity that is still alive gets a prompt that
                                                        // opens LoginActivity when dismissed. A finishing
                                                        // Activity or a non-Activity Context goes straight
                                                        // to LoginActivity with the toast text.
                                                        if (activity instanceof Activity) {
                                                            if (!((Activity) activity).isFinishing()) {
                                                                //1 present goToLogin dialog
                                                                if (dialog == null || !dialog.isShowing()) {
                                                                    // new Handler() binds to the Looper of the thread
                                                                    // running this callback, and the prompt is created
                                                                    // and shown from that queue.
                                                                    new Handler().post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            dialog = new PromptDialog(activity);
                                                                            try {
                                                                                dialog.setTitle(jsonObject.getJSONObject("result").getString("toast"));
                                                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                                    @Override
                                                                                    public void onDismiss(DialogInterface dialogInterface) {//点击取消按钮也会进这里
                                                                                        Intent i = new Intent(activity, LoginActivity.class);
                                                                                        // Needed because the Context may not be an Activity;
                                                                                        // starting an activity from a non-Activity Context
                                                                                        // without this flag throws.
                                                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                        i.putExtra("isReLogin", true);
                                                                                        activity.startActivity(i);
                                                                                    }
                                                                                });
                                                                                dialog.show();
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });

                                                                }
                                                            } else {
                                                                Intent i = new Intent(activity, LoginActivity.class);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                i.putExtra("isReLogin", true);
                                                                activity.startActivity(i);
                                                                ToastUtils.show(jsonObject.getJSONObject("result").getString("toast"));
                                                            }
                                                        } else {
                                                            Intent i = new Intent(activity, LoginActivity.class);
                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            i.putExtra("isReLogin", true);
                                                            activity.startActivity(i);
                                                            ToastUtils.show(jsonObject.getJSONObject("result").getString("toast"));
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } else {
                                reLogin(activity);
                            }
                            return;
                        }
                    }
                    // Any other HTTP error: the listener is called first, then the error is
                    // reported, which uploadNetworkError skips for code 400.
                    onRequestListener.onFail(error);
                    String code = httpEx.getErrorCode();
                    // By argument order, the stack trace goes into uploadNetworkError's fifth
                    // parameter, stored as errorDescription, and subUrl into the sixth, stored as
                    // apiName.
                    uploadNetworkError(activity, requestID, ex.getMessage(), code, errorMsg, subUrl);
                } else {
                    ex.printStackTrace();
                    ErrorResult error = new ErrorResult();
                    // Non-HTTP failures, such as timeouts, DNS or TLS errors, give the listener
                    // code '-1' and are reported with code '0'.
                    error.setCode("-1");
                    error.setMessage("请求失败");
                    onRequestListener.onFail(error);
                    uploadNetworkError(activity, requestID, ex.getMessage(), 0 + "", errorMsg, subUrl);
                }
            }

            @Override
            public void onFinished() {
                // Clears the flag after whichever of success, error or cancel ran.
                isLoading = false;
            }


            // Success path: cookie capture first, then medal handling, then the listener.
            @Override
            public void onSuccess(String response) {//成功
                // The dialog is dismissed only when this call showed it; the error and cancel
                // paths dismiss it in every case.
                if (showDialog) {
                    LoadingDialog.dismissLoading();
                }
                isLoading = false;
                // The cookie with the session name is copied into config as CookieName and Cookie,
                // which addCookie sends on later requests; other cookies are ignored.
                CookieStore cookieStore = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = cookieStore.getCookies();
                ConfigFileUtils config = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
                for (int i = 0; i < cookies.size(); i++) {
                    HttpCookie c = cookies.get(i);
                    String cookcName = c.getName();
                    String cookieValue = c.getValue();
                    if ("zendabex:session".equals(cookcName)) {
                        ConfigFileUtils.Editor foo = config.edit();
                        foo.putString("CookieName", cookcName);
                        foo.putString("Cookie", cookieValue);
                        foo.commit();
                    }

                }
                // 解析奖章
                try {
                    JSONObject object = new JSONObject(response);
                    // Medals are handled only when 'get_medal' is a non-empty array and config's
                    // isTeacher flag is false. An absent or empty array, or a value that isn't an
                    // array, changes nothing.
                    if (object.has("get_medal")&&!config.getBoolean("isTeacher",false)) {
                        JSONArray array = object.optJSONArray("get_medal");
                        if(array!=null&&array.length()>0){
                            ArrayList<MedalBean> medalList = GsonUtils.fromJsonArray(object.optString("get_medal"), MedalBean.class);
                            // The service-length and watch-report endpoints broadcast the parsed
                            // medals locally as 'showonlinemedal' or 'showvideomedal'. Any other
                            // endpoint stores the raw JSON under medalList in config instead. The
                            // cast requires MedalBean to be Parcelable.
                            if (requestUrl.equals(Constants.BaseUrl + "/v1/analyze/service_length")) {
                                Intent medalIntent = new Intent("showonlinemedal");
                                medalIntent.putParcelableArrayListExtra("medalList",(ArrayList<? extends Parcelable>) medalList);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(medalIntent);
                            } else if (requestUrl.equals(Constants.BaseUrl + "/v1/medal/watch_report")) {
                                Intent medalIntent = new Intent("showvideomedal");
                                medalIntent.putParcelableArrayListExtra("medalList",(ArrayList<? extends Parcelable>)medalList);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(medalIntent);
                            }else {
                                config.edit().putString("medalList", object.optString("get_medal")).commit();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A success body that isn't JSON is only printed; the listener below still
                    // runs.
                    e.printStackTrace();
                }
                // The listener receives the raw body after cookie and medal handling, so anything
                // it reads from config is already updated.
                onRequestListener.onSuccess(response);
            }
        };
        if (type == 0) {
            cancelable = x.http().request(HttpMethod.GET, params, callback);
        } else if (type == 1) {
            cancelable = x.http().request(HttpMethod.POST, params, callback);
        } else if (type == 2) {
            cancelable = x.http().request(HttpMethod.PUT, params, callback);
        } else if (type == 3) {
            cancelable = x.http().request(HttpMethod.DELETE, params, callback);
        }
        // Registers with LoadingDialog a hook that cancels this request. Cancelling ends in
        // onCancelled, which dismisses the dialog and clears isLoading.
        if (cancelable != null) {
            final Callback.Cancelable request = cancelable;
            LoadingDialog.setCancelListener(new LoadingDialog.CancelPressedListener() {
                @Override
                public void onCancelPressed() {
                    request.cancel();
                }
            });
        }
    }

    /**
     * @param activity    Activity
     * @param requestType 请求方式 0:GET 1:POST 2:PUT 3:DELETE
     * @param showDialog  是否显示 请求对话框
     * @param requestUrl  The URL to RequestParams
     * @param params      params
     */
    public static void request(final Context activity, int requestType, boolean showDialog,
                               String requestUrl,
                               Map<String, Object> params,
                               final OnRequestListener<String> onRequestListener) {
        // Default-timeout form of the form request; ConnectTimeout applies to both connect and
        // read.
        request(activity, requestType, showDialog, requestUrl, params, onRequestListener, ConnectTimeout);
    }


    /**
     * @param activity       Activity
     * @param requestType    请求方式 0:GET 1:POST 2:PUT 3:DELETE
     * @param showDialog     是否显示 请求对话框
     * @param requestUrl     The URL to RequestParams
     * @param params         params
     * @param connectTimeout 超时时间
     */
    public static void request(final Context activity, int requestType, boolean showDialog,
                               String requestUrl,
                               Map<String, Object> params,
                               final OnRequestListener<String> onRequestListener, int connectTimeout) {
        // Form variant of request. String and File map values become body parameters, any other
        // value type is skipped, and the Content-Type is always text/html. It saves the session
        // cookie on success like the JSON variant, but does no medal handling, no maintenance
        // handling and no error reporting. HTTP errors other than an expired session reach onFail
        // with the parsed Result and code, and any other failure gets an empty ErrorResult.
        isLoading = true;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.network_error));
            LoadingDialog.dismissLoading();
            ErrorResult error = new ErrorResult();
            Result result = new Result();
            error.setResult(result);
            error.getResult().setError(activity.getResources().getString(R.string.network_error));
            onRequestListener.onFail(null);
            return;
        }
        RequestParams r = new RequestParams(requestUrl);
        addHeader(activity, r);
        r.setConnectTimeout(connectTimeout);
        r.setReadTimeout(connectTimeout);
        r.setMaxRetryCount(0);
        // For example, {"name":"a", "photo":File, "age":3} sends name and photo and drops age,
        // which is an Integer.
        for (String key : params.keySet()) {
            if (params.get(key) instanceof String) {
                r.addBodyParameter(key, params.get(key).toString());
            } else if (params.get(key) instanceof File){
                r.addBodyParameter(key, (File) params.get(key));
            }
        }
        r.addHeader("Content-Type", "text/html");
        r.setCacheMaxAge(0);
        r.setUseCookie(true);
        // Matches '/v3/users' by suffix on any host, where the JSON variant compares the full URL;
        // the other exclusions are the same.
        if (!(requestUrl.endsWith("/v3/users")
                || requestUrl.equals(Constants.BaseUrl + "/v2/users/auth")
                || requestUrl.endsWith("china.json")||requestUrl.contains("users/other/login"))) {//注册、登录、查询上传地图不用传cookie
            addCookie(activity, r);
        }
        if (showDialog) {
            LoadingDialog.showLoading(activity);
        }

        Callback.Cancelable cancelable = null;

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {


            @Override
            public void onCancelled(CancelledException cex) {
                LoadingDialog.dismissLoading();
                isLoading = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isLoading = false;
                LoadingDialog.dismissLoading();
                LogUtils.netBack("链接:" + requestUrl, ex.getMessage());
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    LogUtils.e("链接:" + requestUrl + "请求出错." + "\n" + "errorCode:" + httpEx.getErrorCode() +
                            "\n" + "result:" + httpEx.getResult());
                    ErrorResult error = new ErrorResult();
                    Result result = null;
                    try {
                        result = GsonUtils.fromJson(httpEx.getResult(), Result.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only result and code are set here; unlike the JSON variant,
                    // error.getMessage() stays unset.
                    error.setResult(result);
                    error.setCode(httpEx.getErrorCode());
                    // Same silent-login flow as the JSON variant, except that the prompt is shown
                    // whatever the Context type or state. A failed silent login opens
                    // LoginActivity and then toasts, the reverse of reLogin's order.
                    if (error.getResult() != null && "20100".equals(error.getResult().getCode())&&!requestUrl.contains("users/auth")) {//身份失效
                        LogUtils.e("请先登录");
                        final ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
                        configFileUtils.edit().putBoolean("isLogined",false).commit();

                        if (!TextUtils.isEmpty(configFileUtils.getString("mobile", ""))) {
                            MyHttpUtils.requestGet(activity, false, (Constants.BaseUrl + "/v1/users/other/login?cu=" + configFileUtils.getString("mobile", "")), "", new OnRequestListener<String>() {
                                @Override
                                public void onFail(ErrorResult error) {
                                    Intent i = new Intent(activity, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("isReLogin", true);
                                    activity.startActivity(i);
                                    ToastUtils.show(activity, activity.getString(R.string.relogin));
                                }

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.has("result")) {
                                            if (jsonObject.getJSONObject("result").has("toast")) {
                                                if (!TextUtils.isEmpty(jsonObject.getJSONObject("result").getString("toast"))) {
                                                    //1 present goToLogin dialog
                                                    if (dialog == null || !dialog.isShowing()) {
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialog = new PromptDialog(activity);
                                                                try {
                                                                    dialog.setTitle(jsonObject.getJSONObject("result").getString("toast"));
                                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                        @Override
                                                                        public void onDismiss(DialogInterface dialogInterface) {
                                                                            Intent i = new Intent(activity, LoginActivity.class);
                                                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                            i.putExtra("isReLogin", true);
                                                                            activity.startActivity(i);
                                                                        }
                                                                    });
                                                                    dialog.show();
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else {
                            reLogin(activity);
                        }
                        return;
                    }
                    // Reached for HTTP errors other than an expired session, including those whose
                    // body gave no Result.
                    onRequestListener.onFail(error);
                } else {
                    ex.printStackTrace();
                    onRequestListener.onFail(new ErrorResult());
                }
            }

            @Override
            public void onFinished() {
                isLoading = false;
            }

            @Override
            public void onSuccess(String response) {
                isLoading = false;
                if (showDialog) {
                    LoadingDialog.dismissLoading();
                }
                // Same session-cookie capture as the JSON variant; config is opened only once the
                // session cookie is found.
                CookieStore cookieStore = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = cookieStore.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    HttpCookie c = cookies.get(i);
                    String cookcName = c.getName();
                    String cookieValue = c.getValue();
                    if ("zendabex:session".equals(cookcName)) {
                        ConfigFileUtils config = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
                        ConfigFileUtils.Editor foo = config.edit();
                        foo.putString("CookieName", cookcName);
                        foo.putString("Cookie", cookieValue);

                        foo.commit();
                    }

                }
                onRequestListener.onSuccess(response);
            }
        };
        if (requestType == 0) {
            cancelable = x.http().request(HttpMethod.GET, r, callback);
        } else if (requestType == 1) {
            cancelable = x.http().request(HttpMethod.POST, r, callback);
        } else if (requestType == 2) {
            cancelable = x.http().request(HttpMethod.PUT, r, callback);
        } else if (requestType == 3) {
            cancelable = x.http().request(HttpMethod.DELETE, r, callback);
        }
        // Same cancel hook as the JSON variant, bound to this request.
        if (cancelable != null) {
            final Callback.Cancelable request = cancelable;
            LoadingDialog.setCancelListener(new LoadingDialog.CancelPressedListener() {
                @Override
                public void onCancelPressed() {
                    request.cancel();
                }
            });
        }
    }


    /**
     * 文件下载
     * @param context 上下文
     * @param url 地址
     * @param filePath 保存路径
     * @param fileName 保存名称
     * @param msg 提示
     * @param onRequestListener   结果回调
     */
    public static void downloadFile(final Context context, final String url, final String filePath, final String fileName, String msg, final OnRequestListener<File> onRequestListener) {
        // Downloads url to filePath/fileName behind a progress dialog and hands the saved File to
        // onSuccess shortly after the dialog closes. A file already on disk is returned without
        // downloading unless its name ends in '.apk'. A 'download exists' error restarts the same
        // request, counted in downloadErrorCount, which this call resets first.
        downloadErrorCount = 0;
        // The network check comes before the on-disk check, so without network even an existing
        // file is reported through onFail(null).
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getResources().getString(R.string.network_error));
            LoadingDialog.dismissLoading();
            ErrorResult error = new ErrorResult();
            Result result = new Result();
            error.setResult(result);
            error.getResult().setError(context.getResources().getString(R.string.network_error));
            onRequestListener.onFail(null);
            return;
        }
        File outputFile = new File(filePath, fileName);

        // For example, an existing 'a.lrc' is returned at once, while 'app.apk' always goes to the
        // network again.
        if (outputFile.exists() && !outputFile.getName().endsWith(".apk")) {
            onRequestListener.onSuccess(outputFile);
            return;
        }

        // A new progress dialog per call; the first onLoading tick shows it, not this line.
        final DownLoadProgressDialog progressDialog = new DownLoadProgressDialog(context);
        progressDialog.setTitleText(msg);
        // Final so the error and cancel callbacks can restart this same request object.
        final RequestParams request = new RequestParams(url);
        addHeader(context, request);
        request.setSaveFilePath(outputFile.getAbsolutePath());
        request.setCacheMaxAge(0);
        if (TextUtils.isEmpty(fileName)) {
            // Auto-rename is used only when no fileName was given, in which case the save path is
            // filePath itself.
            request.setAutoRename(true);
        }
        x.http().get(request, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                progressDialog.dismiss();
                // The listener runs on the main Looper 100 ms after the progress dialog is
                // dismissed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRequestListener.onSuccess(result);
                    }
                }, 100);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                ex.printStackTrace();
                // The same RequestParams and this callback are reused. downloadErrorCount runs
                // from 1 to 4 with a restart each time; at 5 the callback returns without calling
                // the listener. The count is shared with onCancelled below.
                if (!TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().startsWith("download exists")) {//重名或者已经下载好了，重新发起下载

                    LoadingDialog.dismissLoading();
                    ++downloadErrorCount;
                    if (downloadErrorCount < 5) {
                        LogUtils.e("重启文件下载");
                        x.http().get(request, this);
                    }
                    return;
                }
                // Every other error shows the failure toast; HTTP errors pass the parsed Result
                // and code, and all others pass an empty ErrorResult.
                ToastUtils.show(context, "文件下载失败!");
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    ErrorResult error = new ErrorResult();
                    Result result = GsonUtils.fromJson(httpEx.getResult(), Result.class);
                    error.setResult(result);
                    error.setCode(httpEx.getErrorCode());
                    onRequestListener.onFail(error);

                } else {
                    ex.printStackTrace();
                    onRequestListener.onFail(new ErrorResult());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.dismiss();
                cex.printStackTrace();
                if (!TextUtils.isEmpty(cex.getMessage()) && cex.getMessage().startsWith("download exists")) {//重名或者已经下载好了，重新发起下载

                    LoadingDialog.dismissLoading();
                    ++downloadErrorCount;
                    if (downloadErrorCount < 5) {
                        LogUtils.e("重启文件下载");
                        x.http().get(request, this);
                    }
                    return;
                }
                // A cancellation with the message 'cancelled during request' ends silently; any
                // other cancellation shows a toast and calls onFail with an empty ErrorResult.
                if (!"cancelled during request".equals(cex.getMessage())) {
                    ToastUtils.show(context, "文件下载失败!");
                    onRequestListener.onFail(new ErrorResult());
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is set through both the long and the int setters, and show() runs on
                // every tick.
                progressDialog.setMax(total);
                progressDialog.updateProgress(current);
                progressDialog.show();
                progressDialog.setMax((int) total);
                progressDialog.updateProgress((int) current);
            }
        });
    }


    /**
     * 下载歌词
     * @param context 上下文
     * @param url 地址
     * @param fileName 保存名称
     * @param msg 提示
     * @param onRequestListener   结果回调
     */
    public static void downloadLrcFile(final Context context, final String url,final String fileName, String msg, final OnRequestListener<File> onRequestListener){
        // Saves into the lyric cache directory from Constants; all other behaviour, including
        // returning an existing file without a download, comes from downloadFile.
        downloadFile(context, url, Constants.getLrcCacheDirPath(context),
                fileName, msg, onRequestListener);
    }

    /**
     * 仅请求GET方式
     * @param activity
     * @param requestUrl 地址
     * @param content null or jsonstring
     * @param onRequestListener   结果回调
     */
    public static void requestGet(final Context activity, final boolean showDlg,
                                  String requestUrl, String content,
                                  final OnRequestListener<String> onRequestListener) {
        // GET with a caller-chosen dialog flag; the String content routes to the JSON path, where
        // a GET sends no body.
        request(activity, 0, showDlg, requestUrl, content, onRequestListener);
    }
    /**
     * 仅请求GET方式
     * @param activity
     * @param requestUrl 地址
     * @param content null or jsonstring
     * @param onRequestListener   结果回调
     */
    public static void requestGet(final Context activity, final boolean showDlg,
                                  String requestUrl, String content,
                                  final OnRequestListener<String> onRequestListener, int connection_time_out) {

        // As above, with connection_time_out used for both connect and read.
        request(activity, 0, showDlg, requestUrl, content, onRequestListener, connection_time_out);
    }
    /**
     * 仅请求POST方式
     * @param activity
     * @param requestUrl 地址
     * @param content null or jsonstring
     * @param onRequestListener   结果回调
     */
    public static void requestPost(final Context activity, final boolean showDlg,
                                   String requestUrl, String content,
                                   final OnRequestListener<String> onRequestListener) {

        // POST with a caller-chosen dialog flag; non-empty content becomes the JSON body, and
        // empty or null content sends a POST without a body.
        request(activity, 1, showDlg, requestUrl, content, onRequestListener);
    }
    /**
     * 仅请求POST方式
     * @param activity
     * @param requestUrl 地址
     * @param content null or jsonstring
     * @param onRequestListener   结果回调
     */
    public static void requestPost(final Context activity, final boolean showDlg,
                                   String requestUrl, String content,
                                   final OnRequestListener<String> onRequestListener, int connection_time_out) {

        request(activity, 1, showDlg, requestUrl, content, onRequestListener, connection_time_out);
    }

    /**
     * 仅请求PUT方式
     * @param activity
     * @param requestUrl 地址
     * @param content null or jsonstring
     * @param onRequestListener   结果回调
     */
    public static void requestPut(final Context activity,
                                  String requestUrl, String content,
                                  final OnRequestListener<String> onRequestListener) {

        // PUT with a JSON body and the dialog; the Map form of requestPut sends form parameters
        // instead.
        request(activity, 2, true, requestUrl, content, onRequestListener);
    }

    /**
     * get方式发送请求
     * @param activity
     * @param requestUrl 地址
     * @param params https://URL?params1&params2
     * @param onRequestListener   结果回调
     */
    public static void requestGet(final Context activity,
                                  String requestUrl,
                                  Map<String, Object> params,
                                  final OnRequestListener<String> onRequestListener) {

        // The map goes to the form variant, where only String and File values are added, as body
        // parameters.
        request(activity, 0, true, requestUrl, params, onRequestListener);
    }

    /**
     * get方式发送请求
     * @param activity
     * @param requestUrl 地址
     * @param params params https://URL?params1&params2
     * @param onRequestListener   结果回调
     */
    public static void requestGet(final Context activity,
                                  String requestUrl,
                                  Map<String, Object> params,
                                  final OnRequestListener<String> onRequestListener, int timeout) {

        request(activity, 0, true, requestUrl, params, onRequestListener, timeout);
    }
    /**
     * post方式发送请求
     * @param activity
     * @param requestUrl 地址
     * @param params params https://URL?params1&params2 content in body
     * @param onRequestListener   结果回调
     */
    public static void requestPost(final Context activity,
                                   String requestUrl,
                                   Map<String, Object> params,
                                   final OnRequestListener<String> onRequestListener) {

        // Map POST with the dialog and the default timeout.
        request(activity, 1, true, requestUrl, params, onRequestListener);
    }
    /**
     * post方式发送请求
     * @param activity
     * @param requestUrl 地址
     * @param params params https://URL?params1&params2 content in body
     * @param onRequestListener   结果回调
     */
    public static void requestPost(final Context activity,
                                   String requestUrl,
                                   Map<String, Object> params,
                                   final OnRequestListener<String> onRequestListener, int timeOut) {

        request(activity, 1, true, requestUrl, params, onRequestListener, timeOut);
    }
    /**
     * post方式发送请求
     * @param activity
     * @param requestUrl 地址
     * @param params params https://URL?params1&params2 content in body
     * @param onRequestListener   结果回调
     */
    public static void requestPost(final Context activity, boolean showDialog,
                                   String requestUrl,
                                   Map<String, Object> params,
                                   final OnRequestListener<String> onRequestListener) {

        // Map POST with a caller-chosen dialog flag; the upload and error-report helpers don't use
        // this form.
        request(activity, 1,showDialog, requestUrl, params, onRequestListener);
    }

    /**
     * post，自定义timeOut
     * @param activity
     * @param requestUrl 地址
     * @param params params https://URL?params1&params2 content in body
     * @param onRequestListener   结果回调
     */
    public static void requestPost(final Context activity,boolean showDialog,
                                   String requestUrl,
                                   Map<String, Object> params,
                                   final OnRequestListener<String> onRequestListener, int timeOut) {

        request(activity, 1,showDialog, requestUrl, params, onRequestListener, timeOut);
    }

    /**
     * delete方式发送请求
     * @param activity
     * @param requestUrl 地址
     * @param params null or jsonstring
     * @param onRequestListener   结果回调
     */
    public static void requestDelete(final Context activity,
                                     String requestUrl,
                                     String params,
                                     final OnRequestListener<String> onRequestListener) {

        // String params select the JSON path: non-empty text becomes the DELETE body, and empty
        // text sends none.
        request(activity, 3, true, requestUrl, params, onRequestListener);
    }

    /** Sends the user to log in again: the session has expired and could not be renewed. */
    private static void reLogin(Context activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isReLogin", true);
        // The toast is shown before the activity starts; NEW_TASK lets a non-Activity Context
        // start it.
        ToastUtils.show(activity, activity.getString(R.string.relogin));
        activity.startActivity(i);
    }

    private static void addSSL(Context activity, String url, RequestParams r) {
    }

    /**
     * 上传视频缺失
     */
    public static void uploadVideoError(Context activity, List<String> missVideo, String courseId) {
        // Builds a report whose type is 'lrcError', with the course id and the missing video names
        // as a JSON array under content. It is logged to UMCrash as 'VideoError' and then posted
        // without a dialog, and the response is ignored. Because the post goes through the JSON
        // request, a failed post is itself reported by uploadNetworkError.
        JSONObject object = new JSONObject();
        try {
            object.put("type", "lrcError");
            JSONObject content = new JSONObject();
            content.put("message", "缺少视频文件");
            content.put("courseId", courseId);
            // new JSONArray(collection) copies the names in list order.
            content.put("list", new JSONArray(missVideo));
            content.put("system", "android");
            object.put("content", content);
            UMCrash.generateCustomLog(object.toString(), "VideoError");
            requestPost(activity, false, Constants.BaseUrl + "/v2/upload/mistake", object.toString(), new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult error) {

                }

                @Override
                public void onSuccess(String result) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传mergeError
     */
    public static void uploadMergeError(Context activity, String fileName, String errorString) {
        // Flat report with type 'mergeError', the file name as errorDesc and the error text as
        // errorDescription, plus device model, app and OS version, the stored userId (empty if
        // none) and BaseActivity.currentPageName. It is logged to UMCrash as 'MergeError' and
        // posted like uploadVideoError, and the outcome is only logged.
        JSONObject object = new JSONObject();
        try {
            object.put("type", "mergeError");
            object.put("system", "android");
            object.put("errorDesc", fileName);
            object.put("errorDescription", errorString);
            object.put("deviceModel", android.os.Build.MODEL);
            ConfigFileUtils config = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
            object.put("userId", config.getString("userId", ""));
            // A failed version lookup only leaves appVersion out; the rest of the report is still
            // sent.
            try {

                String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                object.put("appVersion", appVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("systemVersion", Build.VERSION.RELEASE);
            object.put("currentPage", BaseActivity.currentPageName);
            LogUtils.e("上报数据:" + object.toString());
            UMCrash.generateCustomLog(object.toString(), "MergeError");

            requestPost(activity, false, Constants.BaseUrl + "/v2/upload/mistake", object.toString(), new OnRequestListener<String>() {
                @Override
                public void onFail(ErrorResult error) {
                    LogUtils.e("上传文件错误失败");
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.e("上传文件错误成功");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络错误上传
     */
    public static void uploadNetworkError(Context activity, String requestId, String message, String errorCode, String subUrl, String apiName) {
        // HTTP 400 responses are not reported. Otherwise the JSON goes to UMCrash as
        // 'NetworkError' and is posted straight through x.http() rather than request(). A failing
        // report therefore doesn't start another report, shows no dialog and doesn't touch
        // isLoading.
        if (!TextUtils.isEmpty(errorCode) && "400".equals(errorCode)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {

            object.put("type", "networkError");
            // The JSON request passes the URL after its first '/' here, for example '/host/v1/x'.
            object.put("apiName", apiName);
            object.put("requestId", requestId);
            object.put("errorDesc", message);
            object.put("errorCode", errorCode);
            // The parameter named subUrl is stored as errorDescription; the JSON request passes
            // the collected stack trace in this slot.
            object.put("errorDescription", subUrl);
            object.put("deviceModel", android.os.Build.MODEL);
            ConfigFileUtils config = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
            // Empty string when no userId is stored, for example before the first login.
            object.put("userId", config.getString("userId", ""));
            try {

                String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                object.put("appVersion", appVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("system", "android");
            object.put("systemVersion", Build.VERSION.RELEASE);
            object.put("currentPage", BaseActivity.currentPageName);
            UMCrash.generateCustomLog(object.toString(), "NetworkError");

            // Same headers and timeouts as the JSON request, but without the requestId header and
            // without addCookie's header.
            RequestParams params = new RequestParams(Constants.BaseUrl + "/v2/upload/mistake");
            addHeader(activity, params);
            params.setConnectTimeout(ConnectTimeout);
            params.setReadTimeout(ConnectTimeout);
            params.setMaxRetryCount(0);
            params.setAsJsonContent(true);
            params.setBodyContent(object.toString());
            params.addHeader("Content-Type", "application/json");
            params.setCacheMaxAge(0);
            params.setMaxRetryCount(0);
            params.setUseCookie(true);
            // POST with the report as the JSON body; success and failure are only logged, so the
            // caller is never told the result.
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {


                @Override
                public void onError(Throwable ex, boolean b) {
                    LogUtils.e("网络错误上报失败");
                    ex.printStackTrace();
                }


                @Override
                public void onCancelled(CancelledException cancelledException) {

                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.e("网络错误上报成功");
                }


                @Override
                public void onFinished() {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
