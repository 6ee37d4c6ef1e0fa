/*
 * Loads and updates the user profile through UserApi and reports results to UserInfoView. Success
 * callbacks check the view for null, so detachView stops delivery. When loading fails with code
 * "400" and inner code "20100", the user is treated as logged out. In that case a toast is shown,
 * "isLogined" is set to false in the "config" preferences, LoginActivity is started and the
 * context is finished if it is an Activity.
 */
package com.zendabex.student.homepage.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendabex.student.R;
import com.zendabex.student.homepage.api.UserApi;
import com.zendabex.student.homepage.api.UserApiImpl;
import com.zendabex.student.homepage.bean.UserInfoBean;
import com.zendabex.student.homepage.view.UserInfoView;
import com.zendabex.student.login.LoginActivity;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.GsonUtils;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;

public class UserInfoPresenter {

    UserApi model;
    UserInfoView view;

    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
        model = new UserApiImpl();
    }

    public void detachView(){
        view=null;
    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo(final Context context){
        model.getUserProfile(context, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("获取个人信息返回:"+result);
                // Parsing happens only while a view is attached.
                if(view!=null){
                    UserInfoBean userInfo=GsonUtils.fromJson(result,UserInfoBean.class);
                    view.showUserInfo(userInfo);
                }
            }

            @Override
            public void onFail(ErrorResult result) {
                // A 400 whose inner code is not "20100" produces no message. Every other failure,
                // including a null result, goes to MyHttpUtils.onError.
                if(result!=null&&"400".equals(result.getCode())){
                    if(result.getResult().getCode().equals("20100")){//未登录
                        ToastUtils.show(context,context.getString(R.string.please_login_before));
                        // commit() writes synchronously, so the flag is stored before the login
                        // screen starts.
                        ConfigFileUtils.getInstance(context,"config").edit().putBoolean("isLogined",false).commit();
                        context.startActivity(new Intent(context,LoginActivity.class));
                        // Only an Activity context can be finished; other contexts just start the
                        // login screen.
                        if(context instanceof Activity)
                            ((Activity)context).finish();
                    }

                }
                else MyHttpUtils.onError(context,result, context.getString(R.string.network_fail));
            }
        });
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(final Context context,String nickname,String trueName
    ,String avatarId,String birthday,String location,String gender){
        // All fields are logged before the request is sent.
        LogUtils.e("nickname:"+nickname+"    trueName:"+trueName+"    avatarId:"+avatarId+"     birthday:"+birthday+"     location:"+location+"     gender:"+gender);
        model.updateUserProfile(context, nickname, trueName, avatarId, birthday, location, gender, new OnRequestListener<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("设置用户信息返回:"+result);
                // The response is logged but not parsed; the view is only told that the save
                // succeeded.
                if(view!=null)view.onUserInfoSaved();
            }

            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context,result, context.getString(R.string.network_fail));
            }
        });
    }
}
