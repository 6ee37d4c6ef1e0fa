/*
 * Connects a ClassRankView to GroupApi for two actions: loading a class's ranking and quitting a
 * class. On success, the ranking JSON is parsed and passed to the view, while a quit shows a toast
 * and notifies the view. Every failure goes to MyHttpUtils.onError with the network_fail message.
 * The view reference is never cleared, so callbacks reach it whenever a response arrives.
 */
package com.zendabex.student.homepage.presenter;

import android.content.Context;

import com.zendabex.student.R;
import com.zendabex.student.homepage.api.GroupApi;
import com.zendabex.student.homepage.api.GroupApiImpl;
import com.zendabex.student.homepage.bean.ClassRankBean;
import com.zendabex.student.homepage.view.ClassRankView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

public class ClassRankPresenter {

    GroupApi model;
    ClassRankView view;

    public ClassRankPresenter(ClassRankView view) {
        this.view = view;
        model = new GroupApiImpl();
    }

    /**
     * 获取排名
     */
    public void loadClassRank(final Context context,String classId){
        // The parsed ClassRankBean is handed to the view without any checks; the view decides how
        // to handle empty data.
        model.getGroupRank(context, classId, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取我的班级排名返回:"+result);
                final ClassRankBean classesBean= GsonUtils.fromJson(result,ClassRankBean.class);
                view.showClassRank(classesBean);
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context,result, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * 退出班级
     */
    public void quitClass(final Context context,String classId){
        // The action string "quit" is sent together with classId; the response body itself is
        // ignored.
        model.quitGroup(context, "quit", classId,new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.show("退出班级成功");
                view.onClassQuit();
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context,result, context.getString(R.string.network_fail));
            }
        });
    }
}
