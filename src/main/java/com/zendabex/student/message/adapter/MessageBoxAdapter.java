/*
 * Binds the message inbox list. Each row is a swipe layout holding the message body and a delete
 * button, with an icon chosen from the message type, plus title, date, content and an unread dot.
 * Row taps and delete taps are forwarded to two listeners the screen sets, each receiving the
 * tapped view, whose tag holds the row position. The delete button is made wider on devices that
 * BaseActivity reports as bezel-less.
 */
package com.zendabex.student.message.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.homepage.bean.MessageBeanResult;
import com.zendabex.student.ui.SwipeMenuLayout;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MessageBoxAdapter extends MyBaseAdapter<MessageBeanResult> {


    /**
     * Receives the tapped item view; the screen reads the row position from that view's tag.
     */
    private View.OnClickListener onItemClickListener;

    /**
     * A null argument is ignored, so a listener set earlier stays in place.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        if (listener != null) {
            this.onItemClickListener = listener;
        }
    }

    /**
     * Receives the tapped delete button, tagged with its row position, after the swipe menu has
     * been closed.
     */
    private View.OnClickListener onDeleteClickListener;

    /**
     * As with the item listener, a null argument keeps the previous delete listener.
     */
    public void setOnItemDeleteClickListener(View.OnClickListener onDeleteClick) {
        if (onDeleteClick != null) {
            this.onDeleteClickListener = onDeleteClick;
        }
    }

    Activity context;

    public MessageBoxAdapter(Activity context, List<MessageBeanResult> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(MyBaseViewHolder holder, MessageBeanResult result, int position) {
        final SwipeMenuLayout swipeMenuLayout = holder.getView(R.id.root);
        // Only the first row gets a top padding of 10 design units. The else branch clears it, so
        // a view drawn earlier as row 0 does not keep the gap at another position.
        if (position == 0) {
            swipeMenuLayout.setPadding(0, AutoUtils.getPercentHeightSize(10), 0, 0);
        } else {
            swipeMenuLayout.setPadding(0, 0, 0, 0);
        }
        ImageView imageType = holder.getView(R.id.image);
        ImageView readTag = holder.getView(R.id.readed);
        TextView title = holder.getView(R.id.title);
        TextView date = holder.getView(R.id.date);
        TextView content = holder.getView(R.id.content);
        ImageView btnDelete = holder.getView(R.id.btn_delete);
        ViewGroup.LayoutParams rootParams = swipeMenuLayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams = btnDelete.getLayoutParams();
        // Bezel-less screens get a 190-unit delete button and others 160, converted to pixels for
        // the screen width by AutoUtils.
        if (BaseActivity.isBezelLess(context)) {
            layoutParams.width = AutoUtils.getPercentWidthSize(190);
        } else {
            layoutParams.width = AutoUtils.getPercentWidthSize(160);
        }
        // The root parameters are reapplied unchanged; only the delete button's width is altered
        // here.
        swipeMenuLayout.setLayoutParams(rootParams);
        btnDelete.setLayoutParams(layoutParams);


        //给每一个条目添加标签
        ViewGroup itemLayout = holder.getView(R.id.item_root);
        // The position tag is how the shared click listener learns which row was tapped, since it
        // is given only the view.
        itemLayout.setTag(position);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onClick(view);
            }
        });
        //给删除按钮设置标签
        btnDelete.setTag(position);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               
                // The swipe menu is closed before the delete callback runs, so the row does not
                // stay open when the callback acts on it.
                swipeMenuLayout.quickClose();
                onDeleteClickListener.onClick(view);
            }
        });
        MyBitmapUtils.display(imageType, R.mipmap.message_icon_homework);

        // 按消息类型选择图标，未知类型保留作业图标
        switch (result.getOutType().toLowerCase()) {
            case "group":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_notice);
                break;
            case "homework":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_homework);
                break;
            case "notice":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_notice);
                break;
            case "examtask":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_exam);
                break;
            case "weekly":
            case "errorbook":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_report);
                break;
            case "activity":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_activity);
                break;
            case "relate":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_notice);
                break;
            case "comment":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_notice);
                break;
            case "speakingcontest":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_notice);
                break;
            case "dubbing":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_notice);
                break;
            case "prize":
                MyBitmapUtils.display(imageType, R.mipmap.message_icon_prize);
                break;
        }

        title.setText(result.getTitle());
        date.setText(result.getMsgCreatedAt());
        content.setText(result.getContent());
        // Only the exact lowercase status "unread" shows the dot; any other value, including null,
        // hides it.
        if ("unread".equals(result.getStatus())) {
            readTag.setVisibility(View.VISIBLE);
        } else {
            readTag.setVisibility(View.GONE);
        }
    }


}
