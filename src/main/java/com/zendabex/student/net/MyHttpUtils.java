/*
 * Static HTTP helper layer over the xUtils library used by the rest of the app. Every requestGet,
 * requestPost, requestPut and requestDelete overload ends in one of two full request methods: one
 * sends map entries as body parameters, the other sends a string as a JSON body. Both add device
 * headers and, for most URLs, a stored cookie, and both turn failures into an ErrorResult or, when
 * the server returns code "20100", clear the login flag and open LoginActivity. Each successful
 * request copies the library's cookies into a config file, and addCookie reads them back on later
 * requests. uploadFileList chains uploadFile calls one file at a time through shared static
 * counters, and downloadFile saves a URL to a file, reusing an existing file unless it is an APK.
 */
package com.zendabex.student.net;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendabex.student.base.MyApplication;
import com.zendabex.student.dialog.DownLoadProgressDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.NetworkUtils;
import com.zendabex.student.utils.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpCookie;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class MyHttpUtils {

    /**
     * Default connect and read timeout in milliseconds (10 000 ms), used by every overload that
     * takes no connectionTime argument.
     */
    private static final int ConnectTimeout = 10 * 1000;

    // request method codes
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    /**
     * The request methods compare these codes with ==, so a method value outside 0–3 gets through
     * all the setup steps but matches no dispatch branch, and no request is sent.
     */
    private static final int DELETE = 3;

    /**
     * Holds the cookie value that addCookie last read from the config file; each addCookie call
     * overwrites it.
     */
    public static String cookie;
    /**
     * Limit on failed attempts in one uploadFileList run. The third failure ends the run, counted
     * across all files and not per file.
     */
    static final int maxErrirCount = 3;
    /**
     * Index into filePathList of the file now being uploaded. It is shared by every uploadFileList
     * run and reset to 0 on completion, give-up or cancel, so runs must not overlap.
     */
    static int currentFile = 0;
    /**
     * True while uploadFileList is running. uploadFile checks it so that it leaves the
     * LoadingDialog calls to the list logic instead of making its own.
     */
    static boolean isLoadFileList;
    /**
     * Failures in the current list upload. A successful file does not reset it. Only completion,
     * give-up or cancel do, so failures on different files add up.
     */
    static int errorCount = 0;
    /**
     * Counts "download exists" restarts in downloadFile and is reset at the start of each call.
     * The check after the increment allows counts 1–4 to restart, so the fifth such error stops
     * retrying.
     */
    public static int downloadErrorCount = 0;
    /**
     * Cached TLS context: built once by getSSLContext and returned unchanged on later calls.
     */
    private static SSLContext sslContext;
    /**
     * Set to true when a request method starts and cleared by its success, error, cancel and
     * finished callbacks. Other code can read it to see whether a request is in flight.
     */
    public static boolean isLoading;

    /**
     * With the string overloads a GET sends no body: the string request method takes the text/html
     * branch for GET, so dataStr is ignored.
     */
    public static void requestGet(Context context, String url, String dataStr,
                                  final OnRequestListener<String> listener) {
        request(context, GET, true, url, dataStr, listener);
    }

    /**
     * connectionTime is used for both the connect timeout and the read timeout, in milliseconds.
     */
    public static void requestGet(Context context, String url, String dataStr,
                                  final OnRequestListener<String> listener, int connectionTime) {
        request(context, GET, true, url, dataStr, listener, connectionTime);
    }

    /**
     * When isDialog is false, the LoadingDialog.b call before sending is skipped. The error and
     * cancel callbacks still call LoadingDialog.a().
     */
    public static void requestGet(Context context, boolean isDialog, String url, String dataStr,
                                  final OnRequestListener<String> listener, int connectionTime) {
        request(context, GET, isDialog, url, dataStr, listener, connectionTime);
    }

    public static void requestGet(Context context, boolean isDialog, String url, String dataStr,
                                  final OnRequestListener<String> listener) {
        request(context, GET, isDialog, url, dataStr, listener);
    }

    /**
     * A non-empty dataStr is sent as a JSON body with an application/json header. An empty or null
     * dataStr sends no body and uses text/html.
     */
    public static void requestPost(Context context, String url, String dataStr,
                                   final OnRequestListener<String> listener) {
        request(context, POST, true, url, dataStr, listener);
    }

    public static void requestPost(Context context, String url, String dataStr,
                                   final OnRequestListener<String> listener, int connectionTime) {
        request(context, POST, true, url, dataStr, listener, connectionTime);
    }

    public static void requestPost(Context context, boolean isDialog, String url, String dataStr,
                                   final OnRequestListener<String> listener) {
        request(context, POST, isDialog, url, dataStr, listener);
    }

    public static void requestPost(Context context, boolean isDialog, String url, String dataStr,
                                   final OnRequestListener<String> listener, int connectionTime) {
        request(context, POST, isDialog, url, dataStr, listener, connectionTime);
    }

    /**
     * Map variant: String and File values become body parameters. Values of any other type are
     * skipped. For example, {"name":"a","age":3} sends only name.
     */
    public static void requestPut(Context context, String url, Map<String, Object> paramsMap,
                                  final OnRequestListener<String> listener) {
        request(context, PUT, true, url, paramsMap, listener);
    }


    public static void requestPut(Context context, String url, Map<String, Object> paramsMap,
                                  final OnRequestListener<String> listener, int connectionTime) {
        request(context, PUT, true, url, paramsMap, listener, connectionTime);
    }


    /**
     * DELETE with map parameters, built the same way as the map PUT and POST.
     */
    public static void requestDelete(Context context, String url, Map<String, Object> paramsMap,
                                     final OnRequestListener<String> listener) {
        request(context, DELETE, true, url, paramsMap, listener);
    }

    public static void requestDelete(Context context, String url, Map<String, Object> paramsMap,
                                     final OnRequestListener<String> listener, int connectionTime) {
        request(context, DELETE, true, url, paramsMap, listener, connectionTime);
    }

    /**
     * GET through the map variant, so any String or File entries are added as body parameters, as
     * they are for POST.
     */
    public static void requestGet(Context context, String url, Map<String, Object> paramsMap,
                                  final OnRequestListener<String> listener) {
        request(context, GET, true, url, paramsMap, listener);
    }

    public static void requestGet(Context context, String url, Map<String, Object> paramsMap,
                                  final OnRequestListener<String> listener, int connectionTime) {
        request(context, GET, true, url, paramsMap, listener, connectionTime);
    }

    /**
     * POST with form-style body parameters taken from the map, with the loading dialog shown.
     */
    public static void requestPost(Context context, String url, Map<String, Object> paramsMap,
                                   final OnRequestListener<String> listener) {
        request(context, POST, true, url, paramsMap, listener);
    }

    public static void requestPost(Context context, String url, Map<String, Object> paramsMap,
                                   final OnRequestListener<String> listener, int connectionTime) {
        request(context, POST, true, url, paramsMap, listener, connectionTime);
    }

    public static void requestPost(Context context, boolean isDialog, String url, Map<String, Object> paramsMap,
                                   final OnRequestListener<String> listener) {
        request(context, POST, isDialog, url, paramsMap, listener);
    }

    public static void requestPost(Context context, boolean isDialog, String url, Map<String, Object> paramsMap,
                                   final OnRequestListener<String> listener, int connectionTime) {
        request(context, POST, isDialog, url, paramsMap, listener, connectionTime);
    }

    /**
     * PUT with a JSON string body. An empty string falls back to no body with text/html.
     */
    public static void requestPut(Context context, String url, String jsonStr,
                                  final OnRequestListener<String> listener) {
        request(context, PUT, true, url, jsonStr, listener);
    }

    public static void requestDelete(Context context, String url, String jsonStr,
                                     final OnRequestListener<String> listener) {
        request(context, DELETE, true, url, jsonStr, listener);
    }

    /**
     * Map request with the default 10-second timeout.
     */
    public static void request(Context context, final int method,
                               boolean isDialog, String url, Map<String, Object> paramsMap, final OnRequestListener<String> listener) {
        request(context, method, isDialog, url, paramsMap, listener, ConnectTimeout);
    }

    /**
     * Builds and sends a request from a parameter map. The response string, or an ErrorResult,
     * reaches the listener on the library's callback.
     */
    public static void request(Context context, final int method,
                               boolean isDialog, String url, Map<String, Object> paramsMap, final OnRequestListener<String> listener, int connectionTime) {
        // Set before the network check. The callbacks below are where it is cleared.
        isLoading = true;
        // With no network, a toast is shown and listener.onFail receives null, so onFail
        // implementations must accept a null ErrorResult.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getResources().getString(com.zendabex.student.R.string.network_error));
            LoadingDialog.a();
            ErrorResult error = new ErrorResult();
            error.setResult(new Result());
            error.getResult().setError(context.getResources().getString(com.zendabex.student.R.string.network_error));
            listener.onFail(null);
            return;
        }
        final RequestParams params = new RequestParams(url);
        MyHttpUtils.addHeader(context, params);
        params.setConnectTimeout(connectionTime);
        params.setReadTimeout(connectionTime);
        // Zero retries, so a failed request reaches onError once, without the library trying
        // again.
        params.setMaxRetryCount(0);
        // paramsMap must not be null, because keySet() is called on it directly. Each value is
        // looked up again per branch, and the String test comes before the File test.
        Set<String> keySet = paramsMap.keySet();
        for (String key : keySet) {
            if (paramsMap.get(key) instanceof String) {
                params.addBodyParameter(key, paramsMap.get(key).toString());
            } else if (paramsMap.get(key) instanceof File) {
                params.addBodyParameter(key, (File) paramsMap.get(key));
            }
        }
        // Content-Type text/html is set after the body parameters. addCookie below may add an
        // application/json Content-Type as well.
        params.addHeader("Content-Type", "text/html");

        // A cache max age of 0 means no cached response is reused for this request.
        params.setCacheMaxAge(0);

        params.setUseCookie(true);
        // The stored cookie is left off for URLs ending in /v2/users or china.json and for the
        // exact BaseUrl auth URL. Here /v2/users is matched by suffix on any host, while the
        // string variant compares it exactly.
        if (!(url.endsWith("/v2/users")) && !(url.equals(Constants.BaseUrl + "/v1/users/auth")) && !(url.endsWith("china.json"))) {
            MyHttpUtils.addCookie(context, params);
        }
        // The isDialog flag is copied into a final local so the anonymous callback can read it.
        final boolean needShowLoading = isDialog;
        if (isDialog) {
            LoadingDialog.b(context);
        }
        Callback.CommonCallback<String> callback2 = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                isLoading = false;
                if (needShowLoading) {
                    LoadingDialog.a();
                }

                // Every cookie in DbCookieStore is written to the config under the same two keys,
                // with a commit each time. With several cookies, only the last one iterated
                // remains, and that is the one addCookie sends next time.
                Set<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                for (HttpCookie cookie : cookies) {
                    String cookiStr = cookie.getName();
                    String value = cookie.getValue();
                    ConfigFileUtils.Editor edit = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config").edit();
                    edit.putString("Cookie", value);
                    edit.putString("CookieName", cookiStr);
                    edit.commit();
                }
                // The listener gets the raw response body. Parsing it, for example with isSuccess,
                // is up to the caller.
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isLoading = false;
                // Unlike onSuccess, this calls LoadingDialog.a() whether or not isDialog was set.
                LoadingDialog.a();
                LogUtils.netBack("链接:" + url, ex.getMessage());
                // For HTTP errors the body is parsed into a Result. If parsing fails, the result
                // stays null, but the error code is still set from the exception.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    LogUtils.e("链接:" + url + "请求出错." + "\nerrorCode:"
                            + httpEx.getErrorCode() + "\nresult:"
                            + httpEx.getResult());
                    ErrorResult error = new ErrorResult();
                    try {
                        error.setResult(GsonUtils.fromJson(httpEx
                                .getResult(), Result.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    error.setCode(httpEx.getErrorCode());

                    // Server code "20100" on any URL not containing v1/users/auth clears isLogined
                    // and starts LoginActivity with isReLogin true. In that case the listener is
                    // not called. The auth URL is excluded so that a failed login still reaches
                    // onFail.
                    if (error.getResult() != null && error.getResult().getCode().equals("20100") && !url.contains("v1/users/auth")) {
                        LogUtils.e("请先登录");
                        ConfigFileUtils config = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
                        ConfigFileUtils.Editor loginEdit = config.edit();
                        loginEdit.putBoolean("isLogined", false);
                        loginEdit.commit();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("isReLogin", true);
                        context.startActivity(intent);
                    } else {
                        listener.onFail(error);
                    }

                } else { // 其他错误
                    ex.printStackTrace();
                    // Non-HTTP failures, such as timeouts or I/O errors, reach the listener as an
                    // empty ErrorResult with no code, message or result.
                    listener.onFail(new ErrorResult());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LoadingDialog.a();
                isLoading = false;
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so isLoading ends false on every path that
                // reaches the library.
                isLoading = false;
            }
        };
        // Picks the library verb from the method code. The returned Cancelable stays null if no
        // branch matches.
        Callback.Cancelable cancelable = null;
        if (method == GET) {
            cancelable = x.http().request(HttpMethod.GET, params, callback2);
        } else if (method == POST) {
            cancelable = x.http().request(HttpMethod.POST, params, callback2);
        } else if (method == PUT) {
            cancelable = x.http().request(HttpMethod.PUT, params, callback2);
        } else if (method == DELETE) {
            cancelable = x.http().request(HttpMethod.DELETE, params, callback2);
        }
        // Registers a LoadingDialog.a_2 callback whose onCancelPressed cancels this request.
        if (null != cancelable) {
            final Callback.Cancelable request = cancelable;
            LoadingDialog.a(new LoadingDialog.a_2() {
                @Override
                public void onCancelPressed() {
                    request.cancel();
                }
            });
        }
    }

    /**
     * String-body request with the default 10-second timeout.
     */
    public static void request(Context context, final int method, boolean isDialog, String url, String dataStr, final OnRequestListener<String> listener) {
        request(context, method, isDialog, url, dataStr, listener, ConnectTimeout);
    }

    /**
     * Builds and sends a request whose body is the raw dataStr, sent as JSON when present.
     * Otherwise it works like the map variant.
     */
    public static void request(Context context, final int method, boolean isDialog, String url, String dataStr, final OnRequestListener<String> listener, int connectionTime) {
        isLoading = true;
        // No network: toast, then listener.onFail(null), the same as in the map variant.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getResources().getString(com.zendabex.student.R.string.network_error));
            LoadingDialog.a();
            ErrorResult error = new ErrorResult();
            error.setResult(new Result());
            error.getResult().setError(context.getResources().getString(com.zendabex.student.R.string.network_error));
            listener.onFail(null);
            return;
        }
        final RequestParams params = new RequestParams(url);
        MyHttpUtils.addHeader(context, params);

        params.setConnectTimeout(connectionTime);
        params.setReadTimeout(connectionTime);
        params.setMaxRetryCount(0);

        // The body is chosen here. For example, POST with "{\"a\":1}" sets JSON content with that
        // body, while POST with "" or any GET sends no body and labels it text/html.
        if (method == GET || TextUtils.isEmpty(dataStr)) {
            params.addHeader("Content-Type", "text/html");
        } else {
            params.setAsJsonContent(true);
            params.setBodyContent(dataStr);
            params.addHeader("Content-Type", "application/json");
        }

        addSSL(context, url, params);

        params.setCacheMaxAge(0);
        params.setMaxRetryCount(0);

        params.setUseCookie(true);
        // The /v2/users exclusion here is an exact match against BaseUrl, so the same path on
        // another host still gets the cookie.
        if (!(url.equals(Constants.BaseUrl + "/v2/users")) && !(url.equals(Constants.BaseUrl + "/v1/users/auth")) && !url.endsWith("china.json")) {
            MyHttpUtils.addCookie(context, params);
        }
        final boolean needShowLoading = isDialog;
        if (isDialog) {
            LoadingDialog.b(context);
        }
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (needShowLoading) {
                    LoadingDialog.a();
                }
                isLoading = false;
                // Copies library cookies into the config file, with the same overwrite behaviour
                // as in the map variant.
                Set<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                for (HttpCookie cookie : cookies) {
                    String cookiStr = cookie.getName();
                    String value = cookie.getValue();
                    ConfigFileUtils.Editor edit = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config").edit();
                    edit.putString("Cookie", value);
                    edit.putString("CookieName", cookiStr);
                    edit.commit();
                }
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isLoading = false;
                LoadingDialog.a();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    LogUtils.e("链接:" + url + "请求出错." + "\nerrorCode:"
                            + httpEx.getErrorCode() + "\nresult:"
                            + httpEx.getResult());
                    ErrorResult error = new ErrorResult();
                    try {
                        error.setResult(GsonUtils.fromJson(httpEx
                                .getResult(), Result.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    error.setCode(httpEx.getErrorCode());
                    // Unlike the map variant, the raw error body is also kept as the message, so
                    // callers still have text when JSON parsing failed.
                    error.setMessage(httpEx.getResult());

                    // The same re-login rule as the map variant: code "20100" outside the auth URL
                    // opens LoginActivity instead of calling onFail.
                    if (error.getResult() != null && error.getResult().getCode().equals("20100") && !url.contains("v1/users/auth")) {
                        ConfigFileUtils.getInstance(context, "config");
                        ConfigFileUtils.Editor loginEdit = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config").edit();
                        loginEdit.putBoolean("isLogined", false);
                        loginEdit.commit();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("isReLogin", true);
                        context.startActivity(intent);
                    } else {
                        listener.onFail(error);
                    }

                } else { // 其他错误
                    ex.printStackTrace();
                    // Non-HTTP errors get code "-1" and a fixed failure message. Whenever this
                    // callback calls onFail, it passes a non-null ErrorResult.
                    ErrorResult error = new ErrorResult();
                    error.setCode("-1");
                    error.setMessage("请求失败");
                    listener.onFail(error);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LoadingDialog.a();
                isLoading = false;
            }

            @Override
            public void onFinished() {
                isLoading = false;
            }
        };
        Callback.Cancelable cancelable = null;
        if (method == GET) {
            cancelable = x.http().request(HttpMethod.GET, params, callback);
        } else if (method == POST) {
            cancelable = x.http().request(HttpMethod.POST, params, callback);
        } else if (method == PUT) {
            cancelable = x.http().request(HttpMethod.PUT, params, callback);
        } else if (method == DELETE) {
            cancelable = x.http().request(HttpMethod.DELETE, params, callback);
        }
        if (null != cancelable) {
            final Callback.Cancelable request = cancelable;
            LoadingDialog.a(new LoadingDialog.a_2() {
                @Override
                public void onCancelPressed() {
                    request.cancel();
                }
            });
        }
    }

    /**
     * Defaults needFileId to true, so the listener receives server fileId values.
     */
    public static void uploadFileList(final Context context, final List<String> filePathList, final String hintStr, final boolean manually, final OnRequestListener<List<String>> listener) {
        uploadFileList(context, filePathList, hintStr, manually, listener, true);
    }

    /**
     * Uploads the files in order, one request at a time. Each success sends the next file from
     * inside the callback, and the listener gets one list of fileId or url strings in filePathList
     * order.
     */
    public static void uploadFileList(final Context context, final List<String> filePathList, final String hintStr, final boolean manually, final OnRequestListener<List<String>> listener, final boolean needFileId) {
        // No network: the listener's onFail receives null, and no static counters are touched.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getResources().getString(com.zendabex.student.R.string.network_error));
            LoadingDialog.a();
            ErrorResult error = new ErrorResult();
            error.setResult(new Result());
            error.getResult().setError(context.getResources().getString(com.zendabex.student.R.string.network_error));
            listener.onFail(null);
            return;
        }
        // Collects one id or url per uploaded file. Uploads run one after another, so its order
        // matches filePathList.
        final List<String> fileIdList = new ArrayList<String>();
        // Set before the first upload so uploadFile does not open or close the loading dialog
        // itself.
        isLoadFileList = true;

        // A one-element array serves as a mutable flag that the anonymous classes can capture.
        // Once it is set, later upload callbacks return at once, so the listener is not called
        // again after a cancel.
        final boolean[] cancelled = new boolean[1];
        // A cancel resets the shared counters and reports onFail with an empty ErrorResult. The
        // upload in flight is not stopped; only its result is ignored.
        final LoadingDialog.a_2 listener1 = new LoadingDialog.a_2() {
            @Override
            public void onCancelPressed() {
                cancelled[0] = true;
                isLoadFileList = false;
                currentFile = 0;
                errorCount = 0;

                ErrorResult errorResult = new ErrorResult();
                listener.onFail(errorResult);
            }
        };
        // When manually is true, progress is logged as "hint:1/3" and the cancel callback is
        // registered with LoadingDialog.
        if (manually) {
            LogUtils.e(hintStr + ":" + (currentFile + 1) + "/"
                    + filePathList.size());
            LoadingDialog.a(context, "正在上传...");
            LoadingDialog.a(listener1);
        }
        // Starts at index 0, not at currentFile. The two agree because every exit path resets
        // currentFile to 0. filePathList must not be empty, since get(0) throws on an empty list.
        uploadFile(context, filePathList.get(0), false,
                new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (cancelled[0]) {
                            return;
                        }
                        // isSuccess only checks for a top-level "result" key. Any other body
                        // counts as a failure and the same file is sent again, because currentFile
                        // does not move.
                        if (!isSuccess(result)) {
                            errorCount++;
                            // Example: if file 1 fails once, succeeds, and then file 2 fails
                            // twice, errorCount reaches 3 and the whole run ends with
                            // onFail(null).
                            if (errorCount >= maxErrirCount) {
                                errorCount = 0;
                                currentFile = 0;
                                LogUtils.e("上传错误2");
                                listener.onFail(null);
                                isLoadFileList = false;
                                LoadingDialog.a();
                                ToastUtils.show("文件上传失败!");
                            } else {
                                uploadFile(context,
                                        filePathList.get(currentFile), false,
                                        this);
                            }
                        } else {
                            try {
                                // Takes fileId or url from the "result" object. The "" +
                                // concatenation keeps each entry a String.
                                JSONObject resultJsonObject = new JSONObject(result).getJSONObject("result");
                                if (needFileId) {
                                    fileIdList.add("" + resultJsonObject.getString("fileId"));
                                } else {
                                    fileIdList.add("" + resultJsonObject.getString("url"));
                                }
                                currentFile++;
                                // Example with 3 paths: after the third success, currentFile
                                // becomes 3 and equals size(), so the counters reset and the
                                // listener gets 3 entries.
                                if (currentFile == filePathList.size()) {
                                    if (manually) {
                                        LoadingDialog.a();
                                    }
                                    isLoadFileList = false;
                                    currentFile = 0;
                                    errorCount = 0;
                                    listener.onSuccess(fileIdList);
                                } else {
                                    // Before the next file, the LoadingDialog text and cancel
                                    // callback are set again and progress is logged as the next
                                    // 1-based index.
                                    if (manually) {
                                        LoadingDialog.a(context, "正在上传...");
                                        LoadingDialog.a(listener1);
                                        LogUtils.e(hintStr + ":" + (currentFile + 1) + "/" + filePathList.size());
                                    }
                                    uploadFile(context, filePathList.get(currentFile), false, this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        if (cancelled[0]) {
                            return;
                        }
                        // The same counting as a bad response. A missing file sets errorCount to 5
                        // in uploadFile, so this increment makes it 6, which is at least 3, and
                        // the run ends at once.
                        errorCount++;
                        if (errorCount >= maxErrirCount) {
                            errorCount = 0;
                            currentFile = 0;
                            LogUtils.e("上传错误3");
                            listener.onFail(null);
                            isLoadFileList = false;
                            LoadingDialog.a();
                            ToastUtils.show("文件上传失败!");
                        } else {
                            // Retries the file at currentFile, which is the one that just failed.
                            uploadFile(context, filePathList.get(currentFile), false, this);
                        }
                    }
                });
    }

    /**
     * Single upload without the manual loading dialog.
     */
    public static void uploadFile(Context context, String filePath, OnRequestListener<String> listener) {
        uploadFile(context, filePath, false, listener);
    }

    /**
     * Posts one file as multipart field "file" to BaseUrl + /v1/upload. The raw response string
     * goes to the listener.
     */
    public static void uploadFile(Context context, String filePath, boolean manually, final OnRequestListener<String> listener) {
        // Offline, the listener's onFail receives null. Inside uploadFileList that counts as one
        // failed attempt.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getResources().getString(com.zendabex.student.R.string.network_error));
            LoadingDialog.a();
            ErrorResult error = new ErrorResult();
            error.setResult(new Result());
            error.getResult().setError(context.getResources().getString(com.zendabex.student.R.string.network_error));
            listener.onFail(null);
            return;
        }

        String url = Constants.BaseUrl + "/v1/upload";
        final RequestParams params = new RequestParams(url);
        MyHttpUtils.addHeader(context, params);
        params.addHeader("Content-Type", "multipart/form-data");
        params.setMultipart(true);
        params.setCharset("utf-8");
        File file = new File(filePath);
        // A missing file is reported with a toast and onFail(null), and no request is made.
        // Setting errorCount to 5 pushes an enclosing uploadFileList past its limit on this call.
        if (!file.exists()) {
            ToastUtils.show("文件路径错误！");
            errorCount = 5;
            listener.onFail(null);
        } else {
            params.addBodyParameter("file", file);

            // Unlike the request methods, the stored cookie is added here for this URL with no
            // exclusions.
            MyHttpUtils.addCookie(context, params);
            // The dialog opens only for a standalone upload with manually set. During a list
            // upload, uploadFileList controls the dialog.
            if (!isLoadFileList && manually) {
                LoadingDialog.b(context);
            }
            x.http().post(params,
                    new Callback.ProgressCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e("上传文件返回:" + result);
                            // Outside a list upload, LoadingDialog.a() is called before the result
                            // is handed on.
                            if (!isLoadFileList) {
                                LoadingDialog.a();
                            }
                            listener.onSuccess(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            if (!isLoadFileList) {
                                LoadingDialog.a();
                            }
                            // Upload errors reach the listener as an empty ErrorResult. The
                            // exception itself is only printed.
                            ErrorResult error = new ErrorResult();
                            LogUtils.e("上传错误4");
                            listener.onFail(error);
                            ex.printStackTrace();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            if (!isLoadFileList) {
                                LoadingDialog.a();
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
                            // While not in list mode, LoadingDialog.b(context) is called on every
                            // progress event.
                            if (!isLoadFileList) {
                                LoadingDialog.b(context);
                            }
                        }
                    });
        }
    }

    /**
     * Saves into the lyric cache directory under lrcName. A file already there is returned without
     * downloading.
     */
    public static void downloadLrcFile(Context context, String url, String lrcName, String content, OnRequestListener<File> listener) {
        downloadFile(context, url, Constants.getLrcCacheDirPath(context), lrcName, content, listener);
    }

    /**
     * Downloads url to dir/name and reports the saved File, showing DownLoadProgressDialog while
     * the transfer runs.
     */
    public static void downloadFile(final Context context, String url, String dir, final String name, final String content, final OnRequestListener<File> listener) {
        // Reset for every call, so the restart limit applies per download.
        downloadErrorCount = 0;
        // The network check comes before the existing-file check, so with no network even a file
        // already on disk is reported as onFail(null).
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, context.getResources().getString(com.zendabex.student.R.string.network_error));
            LoadingDialog.a();
            ErrorResult error = new ErrorResult();
            error.setResult(new Result());
            error.getResult().setError(context.getResources().getString(com.zendabex.student.R.string.network_error));
            listener.onFail(null);
            return;
        }
        final File file = new File(dir, name);
        // An existing file is returned at once unless its name ends in .apk. For example, an
        // existing song.lrc is reused, but an existing app.apk is downloaded again.
        if (file.exists() && !file.getName().endsWith(".apk")) {
            listener.onSuccess(file);
        } else {
            final DownLoadProgressDialog dialog = new DownLoadProgressDialog(context);
            dialog.a(content);
            final RequestParams requestParams = new RequestParams(url);
            MyHttpUtils.addHeader(context, requestParams);

            requestParams.setSaveFilePath(file.getAbsolutePath());
            requestParams.setCacheMaxAge(0);
            // With an empty name, the save path is the directory itself, and auto-rename lets the
            // library choose the file name.
            if (TextUtils.isEmpty(name)) {
                requestParams.setAutoRename(true);
            }
            x.http().get(
                    requestParams,
                    new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(final File result) {

                            dialog.dismiss();
                            // The listener is called on the main looper 100 ms after the dialog is
                            // dismissed, not directly from the callback.
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess(result);
                                        }
                                    }, 100);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            dialog.dismiss();
                            ex.printStackTrace();
                            // A "download exists" error restarts the same request with this
                            // callback. For example, errors 1–4 each restart, and the fifth stops
                            // retrying without calling the listener.
                            if (ex.getMessage() != null && !TextUtils.isEmpty(ex.getMessage()) && ex.getMessage().startsWith("download exists")) {
                                LoadingDialog.a();
                                downloadErrorCount++;
                                if (downloadErrorCount < 5) {
                                    LogUtils.e("重启文件下载");
                                    x.http().get(requestParams, this);
                                }
                            } else {
                                ToastUtils.show("文件下载失败!");
                                if (ex instanceof HttpException) { // 网络错误
                                    HttpException httpEx = (HttpException) ex;
                                    ErrorResult error = new ErrorResult();
                                    // Unlike request, this parse has no try around it, so a body
                                    // that cannot be parsed throws from inside this callback.
                                    error.setResult(GsonUtils.fromJson(httpEx.getResult(), Result.class));
                                    error.setCode(httpEx.getErrorCode());
                                    listener.onFail(error);
                                } else { // 其他错误
                                    ex.printStackTrace();
                                    listener.onFail(new ErrorResult());
                                }
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialog.dismiss();
                            cex.printStackTrace();
                            // Cancellations get the same "download exists" restart rule. A cancel
                            // with the exact message "cancelled during request" is ignored, and
                            // any other cancel shows a toast and calls onFail.
                            if (cex.getMessage() != null && !TextUtils.isEmpty(cex.getMessage()) && cex.getMessage().startsWith("download exists")) {
                                LoadingDialog.a();
                                downloadErrorCount++;
                                if (downloadErrorCount < 5) {
                                    LogUtils.e("重启文件下载");
                                    x.http().get(requestParams, this);
                                }
                            } else if (!"cancelled during request".equals(cex.getMessage())) {
                                ToastUtils.show("文件下载失败!");
                                listener.onFail(new ErrorResult());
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

                            // Progress goes to the dialog through both the long and the int
                            // overloads. The (int) casts wrap for sizes above Integer.MAX_VALUE
                            // bytes.
                            dialog.a(total);
                            dialog.b(current);
                            // dialog.show() runs on every progress event, so the dialog first
                            // appears once data starts arriving.
                            dialog.show();
                            dialog.a((int) total);
                            dialog.b((int) current);

                        }
                    });
        }
    }

    private static void addSSL(Context context, String url, RequestParams params) {
    }

    private static SSLContext getSSLContext(Context context) {
        SSLContext context2 = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream open = context.getAssets().open("api.zendabex.com.cer");
            Certificate ca;
            try {
                ca = cf.generateCertificate(open);

                LogUtils.e("cer:" + ca.getPublicKey().toString());
            } finally {
                open.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("Trust", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            if (sslContext != null) {
                context2 = sslContext;
            } else {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
                context2 = sslContext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context2;
    }

    /**
     * Reads the cookie saved by an earlier successful request and sends it as "name=value". For
     * example, name SID and value abc give "Cookie: SID=abc". An empty stored value adds no
     * headers at all.
     */
    public static void addCookie(Context context, final RequestParams params) {
        ConfigFileUtils instanceUtil = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config");
        cookie = instanceUtil.getString("Cookie", "");
        if (!TextUtils.isEmpty(cookie)) {
            String name = instanceUtil.getString("CookieName", "");
            params.addHeader("Cookie", name + "=" + cookie);
            // The JSON Content-Type is added only when a cookie is present, on top of any
            // Content-Type the caller already set.
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
        }
    }

    /**
     * Adds a "device" header holding JSON with deviceModel and systemVersion. When
     * MyApplication.isXunfei is true, the model is a fixed string instead of Build.MODEL.
     */
    public static void addHeader(Context context, RequestParams params) {
        try {
            JSONObject deviceObj = new JSONObject();
            if (MyApplication.isXunfei(context)) {
                deviceObj.put("deviceModel", "iflytek");
            } else {
                deviceObj.put("deviceModel", Build.MODEL);
            }

            deviceObj.put("systemVersion", Build.VERSION.RELEASE);
            params.addHeader("device", deviceObj.toString());

            // Any exception, whether from the JSON puts or the package lookup, is printed and
            // skips the rest. A failure before the device header is added leaves both headers off.
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            params.addHeader("appVersion", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only if result parses as a JSON object with a top-level "result" key, whatever
     * its value. {"result":null} gives true, while {"error":"x"}, an empty string or non-JSON give
     * false.
     */
    public static boolean isSuccess(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("result")) {
                return true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the server's error text when both error and its Result exist. Otherwise it shows
     * defaultError, which covers the null that the no-network paths pass to onFail.
     */
    public static void onError(Context context, ErrorResult error, String defaultError) {
        if (error != null && error.getResult() != null) {
            ToastUtils.show(context, error.getResult().getError());
        } else {
            ToastUtils.show(context, defaultError);
        }
    }
}
