/*
 * Relays a medal broadcast to a listener: each received intent's "medalList" parcelable list is
 * handed to the callback given at construction. No filter is set here, so the code that registers
 * the receiver decides which action reaches it.
 */
package com.zendabex.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendabex.student.medal.bean.MedalBean;

import java.util.ArrayList;

/**
 * 看视频获得勋章的广播（"showvideomedal"，勋章列表在 "medalList" 中）
 */
public class VideoMedalReceiver extends BroadcastReceiver {

    private OnMedalReceiveListener listener;

    public VideoMedalReceiver(OnMedalReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra arrives as null and is passed on unchanged.
        ArrayList<MedalBean> medals = intent.getParcelableArrayListExtra("medalList");
        if (listener != null) {
            listener.onReceiveMedal(medals);
        }
    }

    public interface OnMedalReceiveListener {
        void onReceiveMedal(ArrayList<MedalBean> medals);
    }
}
