/*
 * Loads a course's details through ChapterSelectModel and passes them to ChapterSelectView.
 * getCourseInfo hands the response to the view, parsed into CourseDetailBean, only when
 * MyHttpUtils.isSuccess accepts it; any other response body is dropped without a message. Request
 * failures go to MyHttpUtils.onError with the network failure text.
 */
package com.zendabex.student.task.presenter;

import android.content.Context;

import com.zendabex.student.R;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.task.bean.CourseDetailBean;
import com.zendabex.student.task.model.ChapterSelectModel;
import com.zendabex.student.task.model.ChapterSelectModelImp;
import com.zendabex.student.task.view.ChapterSelectView;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;

public class ChapterSelectPresenter {

    /**
     * The view given by the caller; it receives results from inside the request callback.
     */
    private ChapterSelectView view;

    private ChapterSelectModel model;

    public ChapterSelectPresenter(ChapterSelectView view) {
        this.view = view;
        model = new ChapterSelectModelImp();
    }

    /**
     * 获取课程信息
     */
    public void getCourseInfo(final Context context, String courseId) {
        model.getCourseInfo(context, courseId, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取课程信息返回:" + result);
                // A response that fails the success check never reaches the view.
                if (MyHttpUtils.isSuccess(result)) {
                    view.setCourseInfo(GsonUtils.fromJson(result, CourseDetailBean.class));
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }
        });
    }
}
