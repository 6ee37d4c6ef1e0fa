/*
 * Shows requests to join, each with avatar, name and message, and lets the user accept or reject a
 * request in its row. A button tap sends the request's message id with the action "active" or
 * "reject" through the shared MessageModel. On a successful reply the row's button group is hidden
 * and a fixed status text is shown; otherwise a toast reports the failure. The outcome lives only
 * in the row's views, so convert resets them to the undecided state on every call.
 */
package com.zendabex.student.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.message.bean.ApplyBean;
import com.zendabex.student.message.model.MessageModel;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;

import java.util.List;

 public class  JoinApplyAdapter extends MyBaseAdapter<ApplyBean.ApplyResult> {

     /**
      * Supplied by the caller and used for both the accept and reject calls of every row.
      */
     MessageModel model;
    OnRequestListener listener;

    public JoinApplyAdapter(Context context, List<ApplyBean.ApplyResult> mDatas, int itemLayoutId, MessageModel model, OnRequestListener<String> listener) {
        super(context, mDatas, itemLayoutId);
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void convert(MyBaseViewHolder holder, final ApplyBean.ApplyResult  bean, int position) {
        ImageView avater = holder.getView(R.id.avater);
        ImageView check = holder.getView(R.id.join_checked);
        ImageView cancel = holder.getView(R.id.join_cancel);
        TextView username = holder.getView(R.id.username);
        TextView content = holder.getView(R.id.content);
        TextView status = holder.getView(R.id.status);
        ViewGroup checkLayout = holder.getView(R.id.check_rl);
        // Reset before filling, so a row first shows the buttons and no status, whatever an
        // earlier decision left in these views.
        checkLayout.setVisibility(View.VISIBLE);
        status.setVisibility(View.GONE);
        status.setText("");
        username.setText(bean.getName());
        content.setText(bean.getMessage());
        if(!TextUtils.isEmpty(bean.getAvatar_url())){
            MyBitmapUtils.display(avater, bean.getAvatar_url());
        }else{
            MyBitmapUtils.display(avater, R.mipmap.photo_normal);
        }

        // The listener captures this call's bean, button group and status view, so the reply
        // updates those views for the request that was tapped.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                model.passJoinApply(mContext, bean.getMessageId(), "active", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {

                        // Shows the server's error text when the failure carries a parsed result;
                        // a null result or a null inner result gets the generic fallback toast.
                        if (result!=null&&result.getResult()!=null) {
                            ToastUtils.show(mContext, result.getResult().getError());
                        } else {
                            ToastUtils.show(mContext, "请求失败");
                        }

                    }

                    @Override
                    public void onSuccess(String json) {
                         // An HTTP success alone is not enough: MyHttpUtils.isSuccess must accept
                         // the body before the row is marked as accepted, else the fallback toast
                         // is shown.
                         if(MyHttpUtils.isSuccess(json)) {
                             checkLayout.setVisibility(View.GONE);
                             status.setVisibility(View.VISIBLE);
                             status.setText("已通过");
                        } else {
                             ToastUtils.show(mContext, "请求失败");
                        }
                    }
                });

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same call as accept but with "reject" as the action; error handling is identical
                // and only the status text differs.
                model.passJoinApply(mContext, bean.getMessageId(), "reject", new OnRequestListener<String>() {
                    @Override
                    public void onFail(ErrorResult result) {

                        if (result!=null&&result.getResult()!=null) {
                            ToastUtils.show(mContext, result.getResult().getError());
                        } else {
                            ToastUtils.show(mContext, "请求失败");
                        }

                    }

                    @Override
                    public void onSuccess(String json) {
                        if(MyHttpUtils.isSuccess(json)) {
                            checkLayout.setVisibility(View.GONE);
                            status.setVisibility(View.VISIBLE);
                            status.setText("已拒绝");
                        } else {
                            ToastUtils.show(mContext, "请求失败");
                        }
                    }
                });
               
            }
        });


    }
}
