/*
 * Subclass of ExamReWriteViewGroup that adds only a two-argument constructor; all behavior is
 * inherited.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 连词成句用的单词排列容器：子View（单词）按行依次排列，放不下时换行，
 * 每行行高由 getmLineHeight() 给出（调用方据此在每行下方画线）
 */
public class ReWriteViewGroup extends ExamReWriteViewGroup {

    public ReWriteViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
