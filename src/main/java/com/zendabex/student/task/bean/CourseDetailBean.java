/*
 * Extends BaseBean with one result field holding a VideoListBean.VideoBean, read and replaced
 * through getResult and setResult.
 */
package com.zendabex.student.task.bean;

import com.zendabex.student.base.BaseBean;
import com.zendabex.student.video.bean.VideoListBean;

public class CourseDetailBean extends BaseBean {

    public VideoListBean.VideoBean getResult() {
        return result;
    }

    public void setResult(VideoListBean.VideoBean result) {
        this.result = result;
    }

    private VideoListBean.VideoBean result;


}
