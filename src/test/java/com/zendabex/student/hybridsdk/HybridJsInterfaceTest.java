/*
 * Checks how HybridJsInterface turns a page's JSON message into an event object, with no WebView
 * or server. parseMessage reads the action, param and callback and returns the matching event, or
 * null. The tests cover the plain actions, openPage and request with their defaults, and close
 * with data. They also cover the nav bar config through parse, and messages that give no event.
 * The last test registers a subscriber on the default EventBus and checks that postMessage
 * delivers a toast on the main looper while a navConfig message adds nothing to it.
 */
package com.zendabex.student.hybridsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.zendabex.student.hybridsdk.web.HybridJsInterface;
import com.zendabex.student.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies working Android classes such as Looper and org.json's JSONObject, which
 * both the parsing and the posting need.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridJsInterfaceTest {

    /**
     * Short name for the static parser, which every test here but the last calls directly.
     */
    private static Object parse(String message) {
        return HybridJsInterface.parseMessage(message);
    }

    @Test
    public void simpleMessagesBecomeTheirEvents() {
        // A toast carries only the message from its param.
        ToastEvent toast = (ToastEvent) parse("{\"action\":\"toast\",\"param\":{\"message\":\"saved\"}}");
        assertEquals("saved", toast.message);

        // loading with just a message means show; the message is kept as given.
        LoadingEvent loading = (LoadingEvent) parse("{\"action\":\"loading\",\"param\":{\"message\":\"wait\"}}");
        assertTrue(loading.show);
        assertEquals("wait", loading.message);
        // show false gives a hide event, and the missing message stays null.
        LoadingEvent hide = (LoadingEvent) parse("{\"action\":\"loading\",\"param\":{\"show\":false}}");
        assertFalse(hide.show);
        assertNull(hide.message);

        // navVisibility copies the visible flag as given, here false.
        NavVisibilityEvent nav = (NavVisibilityEvent) parse("{\"action\":\"navVisibility\",\"param\":{\"visible\":false}}");
        assertFalse(nav.visible);

        // back and backPressed give different event types, and close with an empty param gives a
        // plain CloseEvent rather than the with-data event tested below.
        assertTrue(parse("{\"action\":\"back\"}") instanceof BackRequestEvent);
        assertTrue(parse("{\"action\":\"backPressed\"}") instanceof BackPressedEvent);
        assertTrue(parse("{\"action\":\"close\",\"param\":{}}") instanceof CloseEvent);

        // userInfo keeps the message's callback id, which the reply must name.
        UserInfoEvent userInfo = (UserInfoEvent) parse("{\"action\":\"userInfo\",\"callback\":\"hybrid_7\"}");
        assertEquals("hybrid_7", userInfo.callback);
    }

    @Test
    public void openPageAndRequestMessagesKeepWhatThePageAsked() throws Exception {
        // A native page keeps its url with the query, present as its transition and hasNavigation
        // true; the message's callback becomes callbackId.
        OpenPageEvent nativePage = (OpenPageEvent) parse("{\"action\":\"openPage\",\"callback\":\"cb1\","
                + "\"param\":{\"type\":\"native\",\"url\":\"classInfo?gid=12\",\"animate\":\"present\",\"hasNavigation\":true}}");
        assertEquals(OpenPageEvent.Kind.NATIVE, nativePage.kind);
        assertEquals("classInfo?gid=12", nativePage.url);
        assertEquals(TransitionType.PRESENT, nativePage.transition);
        assertTrue(nativePage.hasNavigation);
        assertEquals("cb1", nativePage.callbackId);

        // Without type, animate or hasNavigation the defaults are H5, PUSH and no navigation; with
        // no callback, callbackId stays null.
        OpenPageEvent h5 = (OpenPageEvent) parse("{\"action\":\"openPage\",\"param\":{\"url\":\"https://h5.example/p2\"}}");
        assertEquals(OpenPageEvent.Kind.H5, h5.kind);
        assertEquals(TransitionType.PUSH, h5.transition);
        assertFalse(h5.hasNavigation);
        assertNull(h5.callbackId);

        // A path starting with a slash is joined to Constants.BaseUrl, so /v1/users/score becomes
        // BaseUrl + /v1/users/score; POST is lowercased to post and the body object is kept as
        // JSON text.
        RequestEvent post = (RequestEvent) parse("{\"action\":\"request\",\"callback\":\"cb2\","
                + "\"param\":{\"url\":\"/v1/users/score\",\"method\":\"POST\",\"body\":{\"score\":90}}}");
        assertEquals(Constants.BaseUrl + "/v1/users/score", post.url);
        assertEquals("post", post.method);
        // body is parsed back to read score 90, so the check doesn't depend on key order or
        // spacing.
        assertEquals(90, new JSONObject(post.body).getInt("score"));
        assertEquals("cb2", post.callbackId);

        // A full URL is kept as is, the method defaults to get, and a message without a body
        // leaves it null.
        RequestEvent get = (RequestEvent) parse("{\"action\":\"request\",\"param\":{\"url\":\"https://h5.example/data\"}}");
        assertEquals("https://h5.example/data", get.url);
        assertEquals("get", get.method);
        assertNull(get.body);
    }

    @Test
    public void closeWithDataAndNavConfigCarryTheirContent() throws Exception {
        // A close whose param has data becomes CloseWithDataEvent; its result is a map whose data
        // entry is itself a map holding classId c9.
        CloseWithDataEvent close = (CloseWithDataEvent) parse("{\"action\":\"close\",\"param\":{\"data\":{\"classId\":\"c9\"}}}");
        assertEquals("c9", ((Map<?, ?>) close.result.get("data")).get("classId"));

        JSONObject param = new JSONObject("{\"left\":[{\"icon\":\"back\",\"action\":\"back\"}],"
                + "\"right\":[{\"label\":\"Share\",\"callback\":\"onShare\"}],"
                + "\"center\":{\"title\":\"Report\",\"subtitle\":\"Week 3\",\"textColor\":\"#ffffff\"}}");
        // Calls parse with the action, its param object, no callback and 42 as the hash, which
        // comes back as webViewHash.
        NavConfigEvent config = (NavConfigEvent) HybridJsInterface.parse("navconfig", param, null, 42);
        assertEquals(42, config.webViewHash);
        // Left items keep icon as iconName and their action; right items keep label and callback
        // as callbackId; center, one object, becomes a one-item list with title, subtitle and
        // textColor.
        assertEquals("back", config.left.get(0).iconName);
        assertEquals("back", config.left.get(0).action);
        assertEquals("Share", config.right.get(0).label);
        assertEquals("onShare", config.right.get(0).callbackId);
        assertEquals("Report", config.center.get(0).title);
        assertEquals("Week 3", config.center.get(0).subtitle);
        assertEquals("#ffffff", config.center.get(0).textColor);
    }

    @Test
    public void unknownOrMalformedMessagesGiveNoEvent() {
        // An unknown action, text that isn't JSON and an empty string each give null rather than
        // an exception.
        assertNull(parse("{\"action\":\"launchRocket\"}"));
        assertNull(parse("not json"));
        assertNull(parse(""));
    }

    /**
     * Records two entries for each toast it receives: the message, then whether it ran on the main
     * looper.
     */
    public static class ToastSubscriber {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onToast(ToastEvent event) {
            received.add(event.message);
            // Looper.myLooper is the looper of the thread running the subscriber, so this is true
            // only on the main thread.
            received.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @Test
    public void postMessageHandsTheEventToTheMainThreadsBus() {
        ToastSubscriber subscriber = new ToastSubscriber();
        // Registered on the default bus, which postMessage posts to; unregistering in finally
        // keeps it out of later tests even if a step throws.
        EventBus.getDefault().register(subscriber);
        try {
            HybridJsInterface jsInterface = new HybridJsInterface();
            jsInterface.postMessage("{\"action\":\"toast\",\"param\":{\"message\":\"hello\"}}");
            // navConfig gives no ToastEvent, so it must add nothing; the size check below shows
            // that only the toast arrived.
            jsInterface.postMessage("{\"action\":\"navConfig\",\"param\":{}}");
            // Runs the tasks queued on the main looper, so posted events are delivered before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Two entries, the message hello and then true for the main looper, mean that exactly one
        // toast was delivered.
        assertEquals(2, subscriber.received.size());
        assertEquals("hello", subscriber.received.get(0));
        assertEquals(true, subscriber.received.get(1));
    }
}
