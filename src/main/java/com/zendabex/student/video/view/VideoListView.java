/*
 * Screen callbacks for a course-list loader: show and hide loading, then receive the list.
 */
package com.zendabex.student.video.view;

import com.zendabex.student.video.bean.VideoListBean;

public interface VideoListView {

    void showLoading();

    void hideLoading();

    /**
     * 显示课程列表
     */
    void showVideoList(VideoListBean videoListBean);
}
