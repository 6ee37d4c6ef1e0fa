/*
 * Turns hybrid page messages into event objects and posts them on the EventBus. postMessage
 * receives raw JSON on the web view's bridge thread, and parseMessage splits it into action, param
 * and callback. parse maps the lowercased action to one event, using helper parsers for openpage,
 * request and navconfig. parse is static and is also the entry point for URL messages, which pass
 * their web view's hash so a navconfig can name its target. The parsers keep no state between
 * calls.
 */
package com.zendabex.student.hybridsdk.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendabex.student.hybridsdk.action.BackRequestEvent;
import com.zendabex.student.hybridsdk.param.BackPressedEvent;
import com.zendabex.student.hybridsdk.param.CloseEvent;
import com.zendabex.student.hybridsdk.param.CloseWithDataEvent;
import com.zendabex.student.hybridsdk.param.LoadingEvent;
import com.zendabex.student.hybridsdk.param.NavConfigEvent;
import com.zendabex.student.hybridsdk.param.NavVisibilityEvent;
import com.zendabex.student.hybridsdk.param.OpenPageEvent;
import com.zendabex.student.hybridsdk.param.RequestEvent;
import com.zendabex.student.hybridsdk.param.ToastEvent;
import com.zendabex.student.hybridsdk.param.TransitionType;
import com.zendabex.student.hybridsdk.param.UserInfoEvent;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The object a hybrid page reaches as window.HybridJSInterface.
 * <p>
 * The page calls HybridJSInterface.postMessage(JSON.stringify({action: ..., param: {...}, callback: ...}));
 * the message becomes one of the hybridsdk.param events and is posted on the main thread's event bus,
 * where HybridWebActivity takes it. Results go back through the page's Hybrid.callback(callback, data).
 * The same messages also come as URLs, hybrid://action?param=...&callback=..., through HybridWebViewClient;
 * navConfig comes only that way, as it names the web view whose navigation bar it sets.
 */
public class HybridJsInterface {

    /**
     * Actions are lowercased with Locale.US before matching, so these constants must stay
     * lowercase; a page may send "openPage" or "OPENPAGE" and both match "openpage".
     */
    public static final String ACTION_BACK = "back";
    public static final String ACTION_BACK_PRESSED = "backpressed";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_TOAST = "toast";
    public static final String ACTION_LOADING = "loading";
    public static final String ACTION_NAV_VISIBILITY = "navvisibility";
    public static final String ACTION_NAV_CONFIG = "navconfig";
    public static final String ACTION_OPEN_PAGE = "openpage";
    public static final String ACTION_REQUEST = "request";
    public static final String ACTION_USER_INFO = "userinfo";

    /**
     * Bound to the main looper, so events built on the bridge thread reach subscribers on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Takes a page message (called on the web view's bridge thread).
     */
    @JavascriptInterface
    public void postMessage(String message) {
        // Parsing runs on the bridge thread; only the post moves to the main thread.
        final Object event = parseMessage(message);
        // A NavConfigEvent from here would carry webViewHash 0 and name no web view, so it is
        // dropped together with messages that are not understood.
        if (event == null || event instanceof NavConfigEvent) {
            LogUtils.e("hybrid message not taken: " + message);
            return;
        }
        // The event is fully built before this post, so the runnable only hands it over.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * @return the event of a page message {"action", "param", "callback"}, null for one that is not understood
     */
    public static Object parseMessage(String message) {
        // A null or empty message gives null before any JSON parsing.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(message);
            // isNull is true for a missing key and for a JSON null, so both leave the callback
            // null instead of turning it into text.
            String callback = json.isNull("callback") ? null : json.optString("callback");
            // A missing action becomes "" and falls to the default case, which returns null.
            // optJSONObject gives null when param is absent or is not an object, and parse then
            // uses an empty object. The hash is 0 because this path has no web view.
            return parse(json.optString("action"), json.optJSONObject("param"), callback, 0);
        } catch (JSONException e) {
            // Malformed JSON is logged here and mapped to null, so postMessage logs the message
            // and drops it.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param action      the message's action, in any case
     * @param param       its parameters, may be null
     * @param callback    the page's callback for the result, may be null
     * @param webViewHash the hash of the web view it came from, 0 where unknown
     * @return its event, null for an unknown action
     */
    public static Object parse(String action, JSONObject param, String callback, int webViewHash) {
        // A null action gives null, matching what an unknown action gives.
        if (action == null) {
            return null;
        }
        // An empty object lets every case below call opt methods without null checks, so each one
        // falls back to its defaults.
        if (param == null) {
            param = new JSONObject();
        }
        // Locale.US keeps the mapping fixed on every device; under a Turkish locale "USERINFO"
        // would lowercase with a dotless i and miss its case.
        switch (action.toLowerCase(Locale.US)) {
            case ACTION_BACK:
                // back and backpressed take no param and no callback.
                return new BackRequestEvent();
            case ACTION_BACK_PRESSED:
                return new BackPressedEvent();
            case ACTION_CLOSE:
                // has is true even when data is a JSON null. Gson converts the whole param, so
                // result holds "data" and any other keys, and JSON numbers become Double:
                // {"data":{"n":1}} gives a data map with n = 1.0.
                if (param.has("data")) {
                    CloseWithDataEvent closeWithData = new CloseWithDataEvent();
                    closeWithData.result = new Gson().fromJson(param.toString(), new TypeToken<Map<String, Object>>() {
                    }.getType());
                    return closeWithData;
                }
                // Without a data key, close carries nothing back.
                return new CloseEvent();
            case ACTION_TOAST:
                ToastEvent toast = new ToastEvent();
                toast.message = optString(param, "message");
                return toast;
            case ACTION_LOADING:
                LoadingEvent loading = new LoadingEvent();
                // show defaults to true, so {"action":"loading"} shows the dialog and only an
                // explicit false hides it.
                loading.show = param.optBoolean("show", true);
                loading.message = optString(param, "message");
                return loading;
            case ACTION_NAV_VISIBILITY:
                NavVisibilityEvent visibility = new NavVisibilityEvent();
                // visible also defaults to true, so only an explicit false hides the bar.
                visibility.visible = param.optBoolean("visible", true);
                return visibility;
            case ACTION_NAV_CONFIG:
                // From postMessage the hash is 0 and the result is discarded there; only URL
                // messages reach the web view's bar.
                return parseNavConfig(param, webViewHash);
            case ACTION_OPEN_PAGE:
                return parseOpenPage(param, callback);
            case ACTION_REQUEST:
                return parseRequest(param, callback);
            case ACTION_USER_INFO:
                UserInfoEvent userInfo = new UserInfoEvent();
                // UserInfoEvent stores the page callback in a field named callback, unlike the
                // callbackId of the other events.
                userInfo.callback = callback;
                return userInfo;
            default:
                return null;
        }
    }

    private static OpenPageEvent parseOpenPage(JSONObject param, String callback) {
        OpenPageEvent event = new OpenPageEvent();
        // Any type but "native" in any case, a missing type included, opens an H5 page.
        event.kind = "native".equalsIgnoreCase(param.optString("type")) ? OpenPageEvent.Kind.NATIVE : OpenPageEvent.Kind.H5;
        event.url = optString(param, "url");
        // "present" gives PRESENT, and a missing or unknown value gives PUSH.
        event.transition = parseTransition(optString(param, "animate"));
        // hasNavigation is false unless the page sets it.
        event.hasNavigation = param.optBoolean("hasNavigation", false);
        event.callbackId = callback;
        return event;
    }

    private static TransitionType parseTransition(String animate) {
        // A missing or empty animate value gives PUSH.
        if (TextUtils.isEmpty(animate)) {
            return TransitionType.PUSH;
        }
        try {
            // valueOf needs the exact constant name after uppercasing: "none" gives NONE, while
            // "fade" throws and falls back to PUSH.
            return TransitionType.valueOf(animate.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return TransitionType.PUSH;
        }
    }

    private static RequestEvent parseRequest(JSONObject param, String callback) {
        RequestEvent event = new RequestEvent();
        String url = optString(param, "url");
        // Only URLs that start with "/" get the base prepended: "/v1/users" becomes
        // Constants.BaseUrl + "/v1/users". Absolute URLs, relative ones without a leading slash,
        // and null pass unchanged.
        if (url != null && url.startsWith("/")) {
            url = Constants.BaseUrl + url;
        }
        event.url = url;
        String method = optString(param, "method");
        // A missing method gives "get" and "POST" gives "post"; the value is not checked against
        // the four methods the event expects.
        event.method = TextUtils.isEmpty(method) ? "get" : method.toLowerCase(Locale.US);
        Object body = param.opt("body");
        // opt returns the raw value and JSONObject.NULL is excluded, so a null or missing body
        // leaves body null. An object turns into compact JSON text, and a string or number into
        // its own text.
        if (body != null && body != JSONObject.NULL) {
            event.body = body.toString();
        }
        event.callbackId = callback;
        return event;
    }

    private static NavConfigEvent parseNavConfig(JSONObject param, int webViewHash) {
        NavConfigEvent event = new NavConfigEvent();
        // The hash lets the receiver pick the one web view whose bar this config sets.
        event.webViewHash = webViewHash;
        event.left = parseNavItems(param.optJSONArray("left"));
        event.right = parseNavItems(param.optJSONArray("right"));
        JSONObject center = param.optJSONObject("center");
        // center may be an object or an array; only an array's first element is used, and if that
        // element is not an object the bar gets no center item.
        if (center == null && param.optJSONArray("center") != null) {
            center = param.optJSONArray("center").optJSONObject(0);
        }
        if (center != null) {
            NavConfigEvent.CenterItem item = new NavConfigEvent.CenterItem();
            item.title = optString(center, "title");
            item.subtitle = optString(center, "subtitle");
            item.iconName = optString(center, "icon");
            item.textColor = optString(center, "textColor");
            // The center's callback and action come from the center object itself, not from the
            // message's own callback.
            item.callbackId = optString(center, "callback");
            item.action = optString(center, "action");
            event.center.add(item);
        }
        return event;
    }

    private static ArrayList<NavConfigEvent.NavItem> parseNavItems(JSONArray array) {
        ArrayList<NavConfigEvent.NavItem> items = new ArrayList<>();
        // A missing side gives an empty list, never null, so left and right are always usable.
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the item list can be shorter than the
            // array and its positions can shift.
            if (json == null) {
                continue;
            }
            NavConfigEvent.NavItem item = new NavConfigEvent.NavItem();
            item.label = optString(json, "label");
            item.iconName = optString(json, "icon");
            item.contentDescription = optString(json, "contentDescription");
            if (item.contentDescription == null) {
                // A missing contentDescription falls back to the label and then to the icon name,
                // so {"icon":"share"} gets "share"; it stays null when both are absent.
                item.contentDescription = item.label != null ? item.label : item.iconName;
            }
            item.callbackId = optString(json, "callback");
            item.action = optString(json, "action");
            items.add(item);
        }
        return items;
    }

    private static String optString(JSONObject json, String name) {
        // A missing key or a JSON null gives null rather than the empty string optString would
        // return.
        return json.isNull(name) ? null : json.optString(name);
    }
}
