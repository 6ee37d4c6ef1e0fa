/*
 * Stand-in for the Umeng share/sign-in SDK (third-party apps and their services). No
 * third-party app (QQ, WeChat, Weibo) is installed here: isInstall answers false and sign-in
 * (getPlatformInfo) answers onError "not installed", unless a test's own call sets an answer
 * with setInstalled / setPlatformInfo. Callbacks come on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static final Map<SHARE_MEDIA, Boolean> installed = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Map<String, String>> platformInfo = new EnumMap<>(SHARE_MEDIA.class);
    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Marks a platform's app as installed or not. Only tests call it. */
    public static void setInstalled(SHARE_MEDIA platform, boolean value) {
        installed.put(platform, value);
    }

    /** Sets the user info that signing in with a platform answers (null: sign-in fails). Only tests call it. */
    public static void setPlatformInfo(SHARE_MEDIA platform, Map<String, String> info) {
        if (info == null) {
            platformInfo.remove(platform);
        } else {
            platformInfo.put(platform, info);
        }
    }

    static boolean installed(SHARE_MEDIA platform) {
        Boolean value = installed.get(platform);
        return value != null && value;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed(platform);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> info = platformInfo.get(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (info != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(info));
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable(platform + " 没有安装应用"));
                }
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
