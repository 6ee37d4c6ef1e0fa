/*
 * Declares one call that fetches the current user's class info and reports the string response
 * through a listener.
 */
package com.zendabex.student.homepage.model;

import android.content.Context;

import com.zendabex.student.network.OnRequestListener;

public interface ClassInfoModel {

    /**
     * 获取当前用户的班级信息（GroupBean）
     */
    void getClassInfo(Context context, OnRequestListener<String> listener);
}
