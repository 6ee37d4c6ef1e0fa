package com.zendabex.student.homepage.view;

import com.zendabex.student.homepage.bean.HomepageInfoBean;

/**
 * Contract for the homepage screen; HomepagePresenter calls only showHomepageInfo, passing the
 * parsed response.
 */
public interface HomepageView {

    void showLoading();

    void hideLoading();

    /**
     * 获取主页信息
     */
    void showHomepageInfo(HomepageInfoBean homepageInfo);

}
