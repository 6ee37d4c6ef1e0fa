/*
 * Hosts two tabbed panes in one frame layout and switches between them by hiding and showing
 * fragments rather than replacing them. A boolean isTeacher setting picks the second pane:
 * teachers get a JoinApplyFragment under a join-request tab with the bottom bar shown, others a
 * TaskFragment with the title shown and the bar hidden. Fragments are tracked by the tags
 * "message" and "task", which lets onCreate reuse instances the FragmentManager restores and lets
 * the click handler add a pane only on first use. Activity results go only to whichever pane is
 * visible.
 */
package com.zendabex.student.message;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.LogUtils;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView taskBoxTab;
    TextView messageBoxTab;
    FrameLayout contentLayout;
    ViewGroup bottomLayout;

    FragmentManager fragmentManager;
    /**
     * Both panes are typed as MessageFragment, so tag lookups can be cast to it.
     */
    MessageFragment messageFragment;
    MessageFragment taskFragment;

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        backButton = (ImageView) findViewById(R.id.back);
        contentLayout = (FrameLayout) findViewById(R.id.framelayout);
        taskBoxTab = (TextView) findViewById(R.id.taskbox);
        messageBoxTab = (TextView) findViewById(R.id.messagebox);
        titleView = (TextView) findViewById(R.id.title);
        bottomLayout = (ViewGroup) findViewById(R.id.ll);

        fragmentManager = getSupportFragmentManager();

        messageFragment = new MessageBoxFragment();
        taskFragment = new TaskFragment();

        // The same setting is read again when the first transaction is built, so the pane choice
        // and the initial layout agree.
        if (configFileUtils.getBoolean("isTeacher", false)) {
            taskFragment = new JoinApplyFragment();
            taskBoxTab.setText("入班申请");
            titleView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            taskFragment = new TaskFragment();
        }

        // After recreation the FragmentManager already holds the tagged fragments, and adopting
        // them keeps later hide and show calls aimed at attached instances instead of the fresh
        // ones made above.
        MessageFragment restoredMessage = (MessageFragment) fragmentManager.findFragmentByTag("message");
        MessageFragment restoredTask = (MessageFragment) fragmentManager.findFragmentByTag("task");
        if (restoredTask != null) {
            taskFragment = restoredTask;
        }
        if (restoredMessage != null) {
            messageFragment = restoredMessage;
        } else {
            // Runs only when no message pane was restored: the message pane is added, and teachers
            // also get the task pane with the message pane hidden, so they start on join requests.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.framelayout, messageFragment, "message");
            if (configFileUtils.getBoolean("isTeacher", false) && restoredTask == null) {

                fragmentTransaction.add(R.id.framelayout, taskFragment, "task").hide(messageFragment);
            }
            fragmentTransaction.commit();
        }

        taskBoxTab.setOnClickListener(this);
        messageBoxTab.setOnClickListener(this);
        backButton.setOnClickListener(this);

        initState();
    }


    private void initState() {

    }

    @Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.taskbox:
                // Example: a student taps this tab for the first time; no "task" tag exists, so
                // TaskFragment is added, the message pane is hidden, and the tab styles swap
                // before it is shown.
                if (fragmentManager.findFragmentByTag("task") == null) {
                    fragmentTransaction.add(R.id.framelayout, taskFragment, "task");
                }
                if (fragmentManager.findFragmentByTag("message") != null) {
                    fragmentTransaction.hide(messageFragment);
                }
                taskBoxTab.setBackgroundResource(R.mipmap.inbox_info_tab);
                taskBoxTab.setTextColor(getResources().getColor(R.color.text_ffffff));
                messageBoxTab.setBackgroundResource(R.drawable.message_tab_bg);
                messageBoxTab.setTextColor(getResources().getColor(R.color.text_2dd5ff));
                fragmentTransaction.show(taskFragment);
                fragmentTransaction.commit();
                break;
            case R.id.messagebox:
                if (fragmentManager.findFragmentByTag("message") == null) {
                    fragmentTransaction.add(R.id.framelayout, messageFragment, "message");
                }
                if (fragmentManager.findFragmentByTag("task") != null) {
                    fragmentTransaction.hide(taskFragment);
                }

                messageBoxTab.setBackgroundResource(R.mipmap.inbox_info_tab);
                messageBoxTab.setTextColor(getResources().getColor(R.color.text_ffffff));
                taskBoxTab.setBackgroundResource(R.drawable.message_tab_bg);
                taskBoxTab.setTextColor(getResources().getColor(R.color.text_2dd5ff));
                fragmentTransaction.show(messageFragment);
                fragmentTransaction.commit();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("messageActivity onActivityResult");
        // Checking isVisible means a result reaching a hidden pane is not passed to it.
        if (taskFragment != null && taskFragment.isVisible()) {
            taskFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (messageFragment != null && messageFragment.isVisible()) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
