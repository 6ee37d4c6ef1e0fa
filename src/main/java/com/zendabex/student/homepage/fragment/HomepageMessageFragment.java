/*
 * Shows a message screen that swaps child fragments inside one frame: a JoinApplyFragment shown
 * when the stored "isTeacher" flag is true, and a MessageBoxFragment, which is the only content
 * for other users. onViewCreated looks children up by the tags "task" and "message" before
 * creating new ones, so a recreated screen reuses the instances the child FragmentManager restored
 * instead of adding duplicates. Tab clicks hide one child and show the other in a single
 * transaction. The clear button opens a confirm dialog whose confirm action posts a mark-all-read
 * request, then broadcasts "refreshMessageNum" and refreshes the message box.
 */
package com.zendabex.student.homepage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dialog.CustomAlertDialog;
import com.zendabex.student.message.JoinApplyFragment;
import com.zendabex.student.message.MessageBoxFragment;
import com.zendabex.student.message.MessageFragment;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.Constants;

public class HomepageMessageFragment extends BaseFragment implements View.OnClickListener {
    TextView taskbox;
    TextView messagebox;
    TextView title;
    ImageView clear_msg;
    FrameLayout framelayout;
    /**
     * Assigned only in the teacher branch of onViewCreated, so it stays null for other users.
     */
    MessageFragment taskBoxFragment;
    MessageBoxFragment messageBoxFragment;
    ViewGroup ll;
    FragmentManager fm;
    private CustomAlertDialog alertDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; the fragment framework attaches the returned view to the
        // container itself.
        return View.inflate(context, R.layout.fragment_homepage_message, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        framelayout = view.findViewById(R.id.framelayout);
        taskbox = view.findViewById(R.id.taskbox);
        messagebox = view.findViewById(R.id.messagebox);
        title = view.findViewById(R.id.title);
        ll = view.findViewById(R.id.ll);
        clear_msg = view.findViewById(R.id.clear_msg);

        fm = getChildFragmentManager();
        // Reuses the restored child under tag "message" when one exists, so only a missing child
        // is created and later added.
        messageBoxFragment = fm.findFragmentByTag("message") != null ? (MessageBoxFragment) fm.findFragmentByTag("message") : new MessageBoxFragment();
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()!=null){
                    getActivity().onBackPressed();
                }
            }
        });

        alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitleText(getString(R.string.title_message_read_all));
        // The dialog is built once per view and reused, so each confirm triggers exactly one
        // mark-all-read request.
        alertDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearUnread();
            }
        });

        // Teachers get the tab row with the task tab first and no title or clear button; other
        // users get no tabs, the title and the clear button.
        if (sp.getBoolean("isTeacher", false)) {
            taskBoxFragment = fm.findFragmentByTag("task") != null ? (MessageFragment) fm.findFragmentByTag("task") : new JoinApplyFragment();
            taskbox.setText("入班申请");
            title.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
            clear_msg.setVisibility(View.VISIBLE);
        }

        // Both branches add a child only when its tag is absent, which keeps a restored child from
        // being added a second time.
        FragmentTransaction ft = fm.beginTransaction();
        if (sp.getBoolean("isTeacher", false)) {
            if (fm.findFragmentByTag("task") == null) {
                ft.add(R.id.framelayout, taskBoxFragment, "task");
            }
            // The message box starts hidden for teachers and is added lazily the first time its
            // tab is clicked.
            ft.show(taskBoxFragment).hide(messageBoxFragment);
        } else if (fm.findFragmentByTag("message") == null) {
            ft.add(R.id.framelayout, messageBoxFragment, "message");
        }
        // commit() schedules the transaction asynchronously, so the children are not attached when
        // this method returns.
        ft.commit();
        taskbox.setOnClickListener(this);
        messagebox.setOnClickListener(this);
        clear_msg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click builds one transaction, so the hide and show take effect together and never
        // leave both children visible.
        FragmentTransaction ft = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.taskbox:
                // Hiding is guarded by the tag lookup because the message box is not yet added
                // until its tab is first opened.
                if (fm.findFragmentByTag("message") != null) {
                    ft.hide(messageBoxFragment);
                }
                // The clear button applies only to the message box, so it is hidden whenever the
                // task tab is selected.
                clear_msg.setVisibility(View.GONE);
                taskbox.setBackgroundResource(R.mipmap.inbox_info_tab);
                taskbox.setTextColor(getResources().getColor(R.color.text_ffffff));
                messagebox.setBackgroundResource(R.drawable.message_tab_bg);
                messagebox.setTextColor(getResources().getColor(R.color.text_2dd5ff));
                ft.show(taskBoxFragment);
                ft.commit();
                break;
            case R.id.messagebox:
                if (fm.findFragmentByTag("message") == null) {
                    ft.add(R.id.framelayout, messageBoxFragment, "message");
                }
                if (fm.findFragmentByTag("task") != null) {
                    ft.hide(taskBoxFragment);
                }
                clear_msg.setVisibility(View.VISIBLE);
                messagebox.setBackgroundResource(R.mipmap.inbox_info_tab);
                messagebox.setTextColor(getResources().getColor(R.color.text_ffffff));
                taskbox.setBackgroundResource(R.drawable.message_tab_bg);
                taskbox.setTextColor(getResources().getColor(R.color.text_2dd5ff));
                ft.show(messageBoxFragment);
                ft.commit();
                break;
            case R.id.clear_msg:
                // The dialog only appears when there is something unread, and the isShowing check
                // keeps repeated taps from reopening it.
                if (messageBoxFragment != null && messageBoxFragment.getUnreadCount() > 0) {
                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * 将所有消息标记为已读
     */
    private void clearUnread() {
        // The POST carries an empty body; the endpoint path alone identifies the mark-all-read
        // action.
        MyHttpUtils.requestPost(context, Constants.BaseUrl + "/v1/messages/read", "", new OnRequestListener<String>() {
            @Override
            public void onFail(ErrorResult result) {
                MyHttpUtils.onError(context, result, context.getString(R.string.network_fail));
            }

            @Override
            public void onSuccess(String result) {
                // Broadcasts the action "refreshMessageNum" so any receiver registered for it can
                // update its unread count.
                context.sendBroadcast(new Intent("refreshMessageNum"));

                // The message box reloads its list so the messages now marked as read are shown
                // that way.
                if (messageBoxFragment != null) {
                    messageBoxFragment.reFresh();
                }
            }
        });
    }
}
