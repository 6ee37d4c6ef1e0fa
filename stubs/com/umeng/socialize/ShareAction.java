/*
 * Stand-in for the Umeng share/sign-in SDK (third-party apps and their services): a share.
 * share() shares to the platform set: the listener gets onStart, then onResult when the
 * platform's app is installed (see UMShareAPI.setInstalled, test-only) or onError saying it
 * isn't. open() shows the share board of the display list; the platform a user picks on it is
 * the one a test sets with setBoardChoice (none: the board is dismissed, no callback).
 * Callbacks come on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

public class ShareAction {

    private static SHARE_MEDIA boardChoice;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** Sets the platform that a user picks on the share board (null: the board is dismissed). Only tests call it. */
    public static void setBoardChoice(SHARE_MEDIA platform) {
        boardChoice = platform;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withShareBoardDirection(View anchor, int gravity) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (boardChoice != null && Arrays.asList(displayList).contains(boardChoice)) {
            setPlatform(boardChoice).share();
        }
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (UMShareAPI.installed(target)) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new Throwable(target + " 没有安装应用"));
                }
            }
        });
    }
}
