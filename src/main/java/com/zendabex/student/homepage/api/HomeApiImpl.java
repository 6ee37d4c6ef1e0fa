/*
 * Loads the main page data with a GET to /v1/page/main. Unlike the group calls, it checks the
 * response body before handing it to the caller.
 */
package com.zendabex.student.homepage.api;

import android.content.Context;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;

public class HomeApiImpl implements HomeApi{
    @Override
    public void getHomePage(Context context, OnRequestListener<String> listener) {
        MyHttpUtils.requestGet(context, Constants.BaseUrl + "/v1/page/main","{}", new OnRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The raw response is logged before the check, so bodies that fail the check also
                // show up in the log.
                LogUtils.e("获取首页信息返回:"+response);
                // A response that arrives but does not pass MyHttpUtils.isSuccess is turned into a
                // failure. The caller's onFail then receives a newly constructed ErrorResult
                // instead of anything taken from the response.
                if (MyHttpUtils.isSuccess(response)){
                    listener.onSuccess(response);
                }else {
                    listener.onFail(new ErrorResult());
                }
            }

            @Override
            public void onFail(ErrorResult errorResult) {
                listener.onFail(errorResult);
            }
        });
    }
}
