/*
 * Declares the asynchronous profile calls: updating the current user's profile fields and reading
 * the profile. Both report through the listener.
 */
package com.zendabex.student.homepage.api;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

public interface UserApi {
    void updateUserProfile(Context context,String nickname,String trueName,String avatarId,String birthday,String location,String gender, OnRequestListener<String> listener);

    void getUserProfile(Context context, OnRequestListener<String> listener);
}
