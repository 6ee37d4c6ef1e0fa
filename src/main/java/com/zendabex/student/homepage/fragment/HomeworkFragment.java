/*
 * Holds a guide dialog and a flag saying whether to show it, both set from outside through the two
 * setters.
 */
package com.zendabex.student.homepage.fragment;

import com.zendabex.student.base.BaseFragment;
import com.zendabex.student.dialog.GuideDialog;

public class HomeworkFragment extends BaseFragment {
    protected boolean needShowGuide;
    GuideDialog guideDialog;

    public void setDialog(GuideDialog dialog) {
        this.guideDialog = dialog;
    }

    public void setNeedShowGuide(boolean needShowGuide) {
        this.needShowGuide = needShowGuide;
    }
}
