/*
 * Binds each saved account to a row with a swipe-to-delete menu, showing its avatar, remark name
 * and a masked mobile number, and marks the row whose mobile matches the "mobile" value in the
 * config file as the current account. Clicks go to two listeners set by the host, and each
 * receives the clicked view, whose tag holds the row position. The current account's row cannot be
 * swiped open and ignores content clicks, so it can neither be switched to nor deleted from the
 * list.
 */
package com.zendabex.student.account_switch.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.account_switch.bean.AccountSwitchBean;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.ui.SwipeMenuLayout;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyBitmapUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AccountSwitchAdapter extends MyBaseAdapter<AccountSwitchBean.RV> {

    private View.OnClickListener onItemClickListener;
    private Activity activity;
    private View.OnClickListener onItemDeleteClickListener;

    public AccountSwitchAdapter(Activity activity, List<AccountSwitchBean.RV> data, int layoutId) {
        super(activity, data, layoutId);
        this.activity = activity;
    }

    /**
     * Fills one row from its bean; the click listeners are rebuilt on every call, so each one
     * captures the bean and position of the row it was bound to.
     */
    @Override
    public void convert(final MyBaseViewHolder holder, final AccountSwitchBean.RV bean, final int position) {
        final SwipeMenuLayout swipeMenuLayout = holder.getView(R.id.root);
        final ViewGroup content = holder.getView(R.id.content);
        RoundedImageView avatar = holder.getView(R.id.avatar);
        TextView nickname = holder.getView(R.id.nickname);
        TextView mobile = holder.getView(R.id.mobile);
        final ImageView btnSwitch = holder.getView(R.id.btn_switch);
        ImageView btnDelete = holder.getView(R.id.btn_delete);
        // A null or empty avatar URL falls back to the bundled default photo.
        if (TextUtils.isEmpty(bean.getAvatar())) {
            MyBitmapUtils.display(avatar, R.mipmap.photo_normal);
        } else {
            MyBitmapUtils.display(avatar, bean.getAvatar());
        }
        nickname.setText(bean.getRemarkName());
        String phone = bean.getMobile();
        StringBuilder builder = new StringBuilder(phone);
        // Masks the fourth to seventh characters, so an 11-digit number such as 12345678901
        // becomes 123****8901.
        builder.replace(3, 7, "****");
        mobile.setText(builder);

        final ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(activity, Constants.getConfigPath(activity) + "/config");
        // A match means this row is the signed-in account: it gets the selected icon, and swiping
        // is turned off so its delete button cannot be reached.
        if (configFileUtils.getString("mobile", "").equals(bean.getMobile())) {
            btnSwitch.setImageResource(R.mipmap.account_switch_selected);
            swipeMenuLayout.setSwipeEnable(false);
        } else {
            btnSwitch.setImageResource(R.mipmap.account_switch_select);
            swipeMenuLayout.setSwipeEnable(true);
        }
        // The position tag lets the host's shared listener find out which row was tapped.
        content.setTag(position);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read again at click time instead of reusing the state from
                // binding, so the check reflects the account that is current at the moment of the
                // click.
                if (configFileUtils.getString("mobile", "").equals(bean.getMobile())) {
                    return;
                }
                onItemClickListener.onClick(v);
            }
        });
        btnDelete.setTag(position);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the delete listener runs.
                swipeMenuLayout.quickClose();
                onItemDeleteClickListener.onClick(v);
            }
        });
    }

    /**
     * Replaces the list reference held by the base adapter and redraws all rows.
     */
    public void updateData(List<AccountSwitchBean.RV> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the previous listener stays in place; the delete setter below
     * follows the same rule.
     */
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        if (onItemClickListener != null) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    public void setOnItemDeleteClickListener(View.OnClickListener onItemDeleteClickListener) {
        if (onItemDeleteClickListener != null) {
            this.onItemDeleteClickListener = onItemDeleteClickListener;
        }
    }
}
