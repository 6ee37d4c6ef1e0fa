/*
 * Hosts a web page in a WebView and bridges it to native code. At creation it takes the page URL
 * from the intent, copies the stored cookie into the WebView cookie store, turns on JavaScript
 * with the bridge interface, and loads the page. While registered on the default EventBus, its
 * subscribers handle requests, user info, toasts, loading dialogs, navigation bar setup, opening
 * pages and closing. Each one answers the page through sendCallback, which evaluates
 * Hybrid.callback with a JSON payload. Opening another screen stores pendingCallbackId and sets
 * waitingForResult, and onActivityResult with request code 1 sends the returned "data" extra to
 * that callback.
 */
package com.zendabex.student.hybrid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.homepage.bean.UserInfoBean;
import com.zendabex.student.hybridsdk.action.BackRequestEvent;
import com.zendabex.student.hybridsdk.web.HybridJsInterface;
import com.zendabex.student.hybridsdk.web.HybridWebViewClient;
import com.zendabex.student.hybridsdk.web.NavIcons;
import com.zendabex.student.hybridsdk.param.BackPressedEvent;
import com.zendabex.student.hybridsdk.param.CallbackEvent;
import com.zendabex.student.hybridsdk.param.CloseEvent;
import com.zendabex.student.hybridsdk.param.CloseWithDataEvent;
import com.zendabex.student.hybridsdk.param.LoadingEvent;
import com.zendabex.student.hybridsdk.param.NavConfigEvent;
import com.zendabex.student.hybridsdk.param.NavConfigEvent.NavItem;
import com.zendabex.student.hybridsdk.param.NavVisibilityEvent;
import com.zendabex.student.hybridsdk.param.OpenPageEvent;
import com.zendabex.student.hybridsdk.param.RequestEvent;
import com.zendabex.student.hybridsdk.param.ToastEvent;
import com.zendabex.student.hybridsdk.param.TransitionType;
import com.zendabex.student.hybridsdk.param.UserInfoEvent;
import com.zendabex.student.hybridsdk.util.ActivityNavigator;
import com.zendabex.student.hybridsdk.widget.NavgationView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridWebActivity extends BaseActivity {

    WebView webView;
    TextView titleView;
    ImageView shareButton;
    ImageView callPhoneButton;
    NavgationView navigationView;
    HybridWebViewClient webViewClient;
    /**
     * Callback id of the most recent OpenPageEvent, read only in onActivityResult; a second open
     * before a result arrives overwrites it.
     */
    String pendingCallbackId;
    /**
     * True from launching a child screen in onOpenPageEvent until onActivityResult sees request
     * code 1; while true, onCloseWithDataEvent ignores close requests.
     */
    private boolean waitingForResult;

    /**
     * Request code that onRequestPermissionsResult matches before it looks at the grant results.
     */
    private static final int permissionRequestCode = 17;
    private String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_SETTINGS,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, before the first onResume, so events posted while the page
        // loads are received.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_hybrid_web);
        initViews();
        // getPageUrl also syncs the cookie, so here the cookie is written once for the check and
        // again for the load.
        if(!TextUtils.isEmpty(getPageUrl()))
            loadPage(getPageUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already registered before the first onResume, and EventBus throws on a
        // second registration of the same subscriber, hence the check; after onPause it
        // re-registers.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused this activity stops receiving bus events, so an activity opened on top of
        // it handles them alone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before Lollipop, CookieSyncManager has to be created before CookieManager is used. The
     * result is true when any cookie at all is stored for the URL after the write, not only the
     * one just set.
     */
    public boolean syncCookie(String url, String cookie) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        String newCookie = cookieManager.getCookie(url);
        return TextUtils.isEmpty(newCookie) ? false : true;
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title);
        callPhoneButton = (ImageView) findViewById(R.id.call_phone);
        shareButton = (ImageView) findViewById(R.id.share);
        navigationView = (NavgationView) findViewById(R.id.hybrid_navgation);
        configureWebView(webView);
        // Absent extra means false, so the bar stays hidden unless the caller asks;
        // onOpenPageEvent passes this key for child pages.
        boolean hasnavigation=getIntent().getBooleanExtra("hasnavigation", false);
        if(hasnavigation) {
            navigationView.setVisibility(View.VISIBLE);
        }else{
            navigationView.setVisibility(View.GONE);
        }
    }

    /**
     * A data URI wins over the "intent_extra_key_topage" extra. The cookie stored under "Cookie"
     * is synced for the chosen URL as a side effect of every call.
     */
    protected String getPageUrl() {
        String pageUrl;
        Uri uri = getIntent().getData();
        if (uri == null) {
            pageUrl = getIntent().getStringExtra("intent_extra_key_topage");
        } else {
            pageUrl = uri.toString();
        }
        String cookie=configFileUtils.getString("Cookie", "");
        syncCookie(pageUrl,cookie);
        return pageUrl;
    }

    /**
     * Native back first walks the WebView history, and only closes the activity once there is
     * none; bus events and "back" callbacks route here too.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish. Null or PUSH slides left-in/right-out, POP
        // right-in/left-out, PRESENT top-in/bottom-out; any other value, such as NONE, keeps the
        // default animation.
        super.finish();
        TransitionType trans = (TransitionType) getIntent().getSerializableExtra("intent_extra_key_animation");
        if (trans == null || trans.equals(TransitionType.PUSH)) {
            overridePendingTransition(R.anim.hybrid_left_in, R.anim.hybrid_right_out);
        } else if (trans.equals(TransitionType.POP)) {
            overridePendingTransition(R.anim.hybrid_right_in, R.anim.hybrid_left_out);
        } else if (trans.equals(TransitionType.PRESENT)) {
            overridePendingTransition(R.anim.hybrid_top_in, R.anim.hybrid_bottom_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Event bus subscribers
    @Subscribe
    public void onBackPressedEvent(BackPressedEvent event) {
        // Same effect as onBackRequestEvent: both end in onBackPressed.
        if (event != null) onBackPressed();
    }

    /**
     * Fetches the current user from BaseUrl plus "/v1/users/", merges the locally stored token and
     * isTeacher flag with the profile fields, and sends them to the page's callback. A non-success
     * body or a failed request shows an error instead, and no callback is sent for them.
     */
    @Subscribe
    public void onUserInfoEvent(UserInfoEvent event){
        if (event != null){
            LogUtils.e("callback:" + event.callback);
            final CallbackEvent hybridParamCallback = new CallbackEvent();
            hybridParamCallback.callbackId = event.callback;
            MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/users/", "", new OnRequestListener() {
                @Override
                public void onSuccess(Object response) {
                    handleUserInfo((String)response);
                }

                public void handleUserInfo(String response){
                    if(MyHttpUtils.isSuccess(response)){
                        UserInfoBean userInfo = GsonUtils.fromJson(response, UserInfoBean.class);
                        JSONObject json = new JSONObject();
                        try {
                            // If a put throws, the fields added before it are still sent, because
                            // the catch falls through to json.toString().
                            json.put("token", configFileUtils.getString("token", ""));
                            json.put("isTeacher", configFileUtils.getBoolean("isTeacher", false));
                            json.put("avatar", userInfo.getResult().getAvatar());
                            json.put("trueName", userInfo.getResult().getTrueName());
                            json.put("nickName", userInfo.getResult().getNickname());
                            json.put("birthday", userInfo.getResult().getBirthday());
                            json.put("location", userInfo.getResult().getLocation());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hybridParamCallback.data = json.toString();
                        sendCallback(hybridParamCallback);
                    } else {
                        ToastUtils.show(context, "获取用户信息失败");
                    }
                }

                @Override
                public void onFail(ErrorResult error) {
                    MyHttpUtils.onError(context, error, "获取用户信息失败!");
                }
            });
        }
    }

    /**
     * Proxies an HTTP request for the page and returns the outcome to its callbackId.
     */
    @Subscribe
    public void onRequestEvent(RequestEvent event) {
        if (event != null) {
            LogUtils.e("userId:" + configFileUtils.getString("userId", ""));
            try {
                String url = event.url;
                // Method codes: get 0, post 1, put 2, delete 3. Any other or null method keeps 0,
                // so "patch" is sent like "get".
                int method = 0;
                if ("get".equals(event.method)) {
                    method = 0;
                } else if ("post".equals(event.method)) {
                    method = 1;
                } else if ("put".equals(event.method)) {
                    method = 2;
                } else if ("delete".equals(event.method)) {
                    method = 3;
                }

                JSONObject body = null;
                if (event.body != null) {
                    // A body that is not a JSON object throws here; the outer catch only prints
                    // it, so no request is made and the page's callback never fires.
                    body = new JSONObject(event.body);
                }
                final CallbackEvent hybridParamCallback = new CallbackEvent();
                hybridParamCallback.callbackId = event.callbackId;
                MyHttpUtils.request(context, method, true, url, body == null ? "" : body.toString(), new OnRequestListener() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    // Success wraps the reply as {"data": <reply object>, "errno": 0}. If the
                    // reply is not a JSON object, for example "[1,2]", the constructor throws
                    // before any put and the callback data is "{}".
                    public void handleResponse(String response){
                        LogUtils.e("h5请求返回:" + response);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("data", new JSONObject(response));
                            json.put("errno", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hybridParamCallback.data = json.toString();
                        LogUtils.e("hybridParamCallback.data:" + hybridParamCallback.data);
                        sendCallback(hybridParamCallback);
                    }

                    @Override
                    public void onFail(ErrorResult error) {
                        // Failure sends errno set to the error code, and msg set to the error's
                        // message when there is no result, or else to the result's error text.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errno", error.getCode());
                            if(error.getResult()==null){
                                json.put("msg", error.getMessage());
                            }
                            else {
                                json.put("msg", error.getResult().getError());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hybridParamCallback.data = json.toString();
                        sendCallback(hybridParamCallback);

                    }
                });
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        // Closes without setting a result, unlike onCloseWithDataEvent.
        if (event != null)
            finish();
    }

    @Subscribe
    public void onToastEvent(ToastEvent event) {
        if (event != null)
            ToastUtils.show(context, event.message);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event != null) {
            // show with an empty message opens the plain dialog, with text the labelled one; show
            // false dismisses whichever is open.
            if(event.show) {
                if (TextUtils.isEmpty(event.message)) {
                    LoadingDialog.showLoading(context);
                } else {
                    LoadingDialog.showLoadingWithText(context, event.message);
                }
            }else {
                LoadingDialog.dismissLoading();
            }
        }
    }

    @Subscribe
    public void onNavVisibilityEvent(NavVisibilityEvent event) {
        // Same rule as the "hasnavigation" extra at creation: visible or GONE, never INVISIBLE.
        if (event != null)
            navigationView.setVisibility(event.visible ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onBackRequestEvent(BackRequestEvent event) {
        if (event != null)
            onBackPressed();
    }

    @Subscribe
    public void onCloseWithDataEvent(CloseWithDataEvent event){
        if(event!=null){
            // A page that has opened a child and is still waiting for its result is not closed
            // here.
            if(!waitingForResult)
            {
                Intent intent = new Intent();
                try{
                    // The "data" entry of event.result is serialized to JSON; this is the extra
                    // that onActivityResult reads. If serialization throws, the activity still
                    // finishes with result code 1 and no extra.
                    intent.putExtra("data", GsonUtils.objectToJson(event.result.get("data")));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                setResult(1, intent);
                finish();
            }
        }
    }

    @Subscribe
    public void onOpenPageEvent(OpenPageEvent event){
        if(event!=null){
            // Stored for both kinds, but only onActivityResult uses it; a same-WebView H5 load
            // never reaches it.
            pendingCallbackId = event.callbackId;
            switch (event.kind){
                case H5:
                    // A NONE transition replaces the current page in this WebView, with no new
                    // activity and no wait for a result.
                    if(TransitionType.NONE.equals(event.transition)){
                        webView.loadUrl(event.url);
                    }else{
                        // These keys are the ones getPageUrl, finish and initViews read in the new
                        // HybridWebActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_extra_key_topage", event.url);
                        bundle.putSerializable("intent_extra_key_animation", event.transition);
                        bundle.putBoolean("hasnavigation", event.hasNavigation);
                        waitingForResult=true;
                        ActivityNavigator.navigate(webView.getContext(), HybridWebActivity.class, event.transition, bundle);
                    }
                    break;
                case NATIVE:
                    Uri url = Uri.parse("hybrid://" + event.url);
                    Intent intent = new Intent("com.zendabex.student." +url.getHost());
                    Set<String> paramNames = url.getQueryParameterNames();
                    if(paramNames!=null && !paramNames.isEmpty()){
                       for(String name:paramNames){
                           intent.putExtra(name, url.getQueryParameter(name));
                       }
                    }
                    waitingForResult=true;
                    ActivityNavigator.navigate(webView.getContext(), intent, event.transition);
                    break;

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. The callback goes out even without returned data, and
        // then its data keeps CallbackEvent's default.
        if(requestCode== 1){
            waitingForResult=false;
            CallbackEvent hybridParamCallback = new CallbackEvent();
            hybridParamCallback.callbackId = pendingCallbackId;
            if(data!=null&&!TextUtils.isEmpty(data.getStringExtra("data"))) {
                hybridParamCallback.data = data.getStringExtra("data");
            }
            sendCallback(hybridParamCallback);
        }
    }

    @Subscribe
    public void onNavConfigEvent(NavConfigEvent event){
        if(event!=null){
            // Only the activity whose WebView hash matches applies the config; the bar is cleared
            // and rebuilt from the event each time.
            if(event.webViewHash==webView.hashCode()){
                NavgationView nav = (NavgationView)findViewById(R.id.hybrid_navgation);
                nav.clear();
                ArrayList<NavItem> left = event.left;
                if(left!=null&&!left.isEmpty()){
                    int size = left.size();
                    for(int i=0;i<size;i++){
                        NavItem item = left.get(i);
                        // An item with an empty label is shown as the icon that iconName resolves
                        // to, otherwise as its text; either way a tap sends the item itself as the
                        // callback.
                        if(TextUtils.isEmpty(item.label)){
                            nav.addItem(NavgationView.Side.LEFT, item.contentDescription, NavIcons.IconResolver.resolve(item.iconName), new NavItemClickListener(item));
                        }else{
                            nav.addItem(NavgationView.Side.LEFT, item.contentDescription, item.label, new NavItemClickListener(item));
                        }
                    }
                }
                ArrayList<NavItem> right = event.right;
                if(right!=null&&!right.isEmpty()){
                    int size = right.size();
                    for(int i=0;i<size;i++){
                        NavItem item = right.get(i);
                        if(TextUtils.isEmpty(item.label)){
                            nav.addItem(NavgationView.Side.RIGHT, item.contentDescription, NavIcons.IconResolver.resolve(item.iconName), new NavItemClickListener(item));
                        }else{
                            nav.addItem(NavgationView.Side.RIGHT, item.contentDescription, item.label, new NavItemClickListener(item));
                        }
                    }
                }
                List<NavConfigEvent.CenterItem> center = event.center;
                // event.center must not be null here; only its first entry is used.
                if (center.size() != 0) {
                    nav.addCenterItem(center.get(0).title, center.get(0).subtitle, center.get(0).iconName, center.get(0).textColor, new NavItemClickListener(center.get(0)));
                }
            }
        }
    }

    /**
     * A NavItem or CenterItem is passed in as a CallbackEvent, so a tap sends that item's
     * callbackId and data, and its "back" action falls back to native back.
     */
    private final class NavItemClickListener implements View.OnClickListener{
        private CallbackEvent payload;
        public NavItemClickListener(CallbackEvent payload){
            this.payload = payload;
        }
        @Override
        public void onClick(View view) {
            sendCallback(payload);
        }
    }

    // Hands the result to the page's Hybrid.callback; a "back" action falls back to native back navigation
    private void sendCallback(final CallbackEvent callbackEvent){
        // Nothing is sent once the activity is destroyed, since the WebView may no longer be
        // usable.
        if(!isDestroyed()) {
            // Without a callbackId no JavaScript runs; only a "back" action is honoured, straight
            // away.
            if(!TextUtils.isEmpty(callbackEvent.callbackId)) {
                // For id "cb1" and data "{\"a\":1}" this builds
                // Hybrid.callback({"callback":"cb1","data":"{\"a\":1}"}), so data reaches the page
                // as a string. A null data drops the key, because org.json put with a null value
                // removes it.
                String fn = "Hybrid.callback(" + new CallbackPayload(callbackEvent.callbackId, callbackEvent.data).toString() + ")";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(fn, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            handleResult(s);
                        }

                        public void handleResult(String s){
                            // evaluateJavascript reports the expression's result as JSON text.
                            // Only the literal "true" counts as handled; "false", "null" or
                            // anything else lets a "back" action fall back to onBackPressed.
                            if (!"true".equals(s)) {
                                if ("back".equals(callbackEvent.action)) {
                                    onBackPressed();
                                }
                            }
                        }
                    });
                } else {
                    // Before KitKat there is no result value, so the "back" fallback never runs on
                    // this path.
                    webView.loadUrl("javascript:" + fn);
                }
            }else{
                if ("back".equals(callbackEvent.action)) {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Carries one reply to the page, serialized by toString() as a JSON object with "callback" and
     * "data".
     */
    public static final class CallbackPayload {
        public String callback;
        public String data;

        public CallbackPayload(String callback, String data) {
            this.data = data;
            this.callback = callback;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("callback", this.callback);
                json.put("data", this.data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

    }

    protected void configureWebView(WebView webView) {

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are needed for the page's bridge calls. LOAD_NO_CACHE sends
        // every load to the network.
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every request carries the default user agent with the " hybrid_1.0.0 " token appended.
        settings.setUserAgentString(settings.getUserAgentString()+" hybrid_1.0.0 ");
        // Kept in a field so that loadPage can pass it the host of each page it loads.
        webViewClient = new HybridWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
        // The page reaches native code through the object named "HybridJSInterface".
        webView.addJavascriptInterface(new HybridJsInterface(), "HybridJSInterface");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    protected void loadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // The host is given to the client before loading; an empty URL does nothing.
            webViewClient.setHost(uri.getHost());
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean isDestroyed(){
        // Activity.isDestroyed exists from API 17; on older versions isFinishing is used in its
        // place.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            return super.isDestroyed();
        }else{
            return isFinishing();
        }
    }

    @Override
    public void  onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first grant result is checked; if it is denied, a short toast says so.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(getApplicationContext(),"PERMISSION_DENIED",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
