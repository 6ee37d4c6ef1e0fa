/*
 * Reports a video watch to the server with an empty POST body. The report is sent once per stored
 * mobile value, or on every call while LogUtils.isDebug is true, and the success callback sets the
 * local flag that suppresses later reports.
 */
package com.zendabex.student.utils;

import android.app.Activity;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;

public class MedalReportUtils {
    /**
     * Shared static reference, reassigned on each call; the success callback reads whatever it
     * holds when the response arrives.
     */
    private static ConfigFileUtils sp;

    public static void watchVideoReport(Activity context) {
        sp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context)
                + "/config");
        // The flag key is the stored "mobile" value, or the literal "isReported" when none is
        // stored; a failed request leaves the flag false, so the next call sends again.
        if (!sp.getBoolean(sp.getString("mobile", "isReported"), false) || LogUtils.isDebug) {
            MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/medal/watch_report", "",
                    new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String jsonObject) {
                            LogUtils.e("视频播放上报成功：" + jsonObject);
                            sp.edit().putBoolean(sp.getString("mobile", "isReported"), true).commit();
                        }

                        @Override
                        public void onFail(ErrorResult s) {
                        }
                    });
        }
    }


}
