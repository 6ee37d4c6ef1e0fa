package com.zendabex.student.homepage.view;

import com.zendabex.student.homepage.bean.UserInfoBean;

/**
 * Contract a user profile screen implements. UserInfoPresenter calls showUserInfo and
 * onUserInfoSaved, and the getters expose the edited profile values.
 */
public interface UserInfoView {

    void showRankError(int error);

    void showUserInfo(UserInfoBean userInfo);

    void showLoading();

    void hideLoading();

    void onUserInfoSaved();

    //获取修改后的个人信息
    long getUserId2();//用户 ID
    String getPhoneNum();//手机号
    String getNickname2();//昵称
    String getTrueName2();//用户名

}
