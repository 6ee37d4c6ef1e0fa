/*
 * Implements the class-info call as a GET to Constants.BaseUrl followed by the groups path, with
 * an empty third argument; MyHttpUtils does the request and passes the response to the given
 * listener.
 */
package com.zendabex.student.homepage.model;

import android.content.Context;

import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

public class ClassInfoModelImpl implements ClassInfoModel {

    /**
     * 获取班级信息/v1/users/groups
     */
    @Override
    public void getClassInfo(Context context, OnRequestListener<String> listener) {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/users/groups", "", listener);
    }
}
