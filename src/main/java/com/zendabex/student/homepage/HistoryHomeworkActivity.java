/*
 * Reuses HomeworkActivity's tab handling with its own layout and the two history fragments. The
 * parent calls these three hooks in onCreate, so the history entry is wired only if this layout
 * contains a history view.
 */
package com.zendabex.student.homepage;

import androidx.fragment.app.Fragment;

import com.zendabex.student.R;
import com.zendabex.student.homepage.fragment.FinishedHistoryHomeworkFragment;
import com.zendabex.student.homepage.fragment.UnFinishedHistoryHomeworkFragment;

/**
 * 历史作业（已归档班级的作业）：未完成 / 已完成 两个页签，与我的作业相同，没有历史作业入口
 */
public class HistoryHomeworkActivity extends HomeworkActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_history_homework;
    }

    @Override
    protected Fragment createUnfinishedFragment() {
        return new UnFinishedHistoryHomeworkFragment();
    }

    @Override
    protected Fragment createFinishedFragment() {
        return new FinishedHistoryHomeworkFragment();
    }
}
