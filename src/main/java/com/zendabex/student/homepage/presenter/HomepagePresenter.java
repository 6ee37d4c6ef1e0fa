/*
 * Loads homepage information through HomeApi and delivers the parsed HomepageInfoBean to
 * HomepageView. Once detachView has been called, a response that arrives later is still parsed and
 * stored, but it is no longer delivered to any view.
 */
package com.zendabex.student.homepage.presenter;

import android.content.Context;

import com.zendabex.student.R;
import com.zendabex.student.homepage.api.HomeApi;
import com.zendabex.student.homepage.api.HomeApiImpl;
import com.zendabex.student.homepage.bean.HomepageInfoBean;
import com.zendabex.student.homepage.view.HomepageView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.GsonUtils;

public class HomepagePresenter {

    private HomepageView view;

    private HomeApi model;

    /**
     * Most recent parsed response; each success overwrites it.
     */
    private HomepageInfoBean homepageInfo;

    public HomepagePresenter(HomepageView view){
        this.view = view;
        model = new HomeApiImpl();
    }

    /**
     * Call when the screen goes away, so that later callbacks skip the view.
     */
    public void detachView() {
        this.view = null;
    }

    /**
     * 获取首页信息
     */
    public void loadHomepageInfo(final Context context){
        model.getHomePage(context, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                homepageInfo = GsonUtils.fromJson(result,HomepageInfoBean.class);
                if (view != null) {
                    view.showHomepageInfo(homepageInfo);
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // Failures are reported through the shared handler even after the view has been
                // detached.
                MyHttpUtils.onError(context,result, context.getString(R.string.network_fail));
            }
        });
    }
}
