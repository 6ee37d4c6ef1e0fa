/*
 * A grade label that can be selected. It inflates ui_grade, scales it with AutoUtils and adds it
 * as its child. setSelect switches between the grade_bg image with text_ffffff text and a
 * transparent background with text_cccccc text.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class Grade extends RelativeLayout {
    TextView grade;
    View grade_bg;


    public Grade(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    private void initView(){
        // Inflated with no parent, so AutoUtils.auto scales the tree before addView attaches it.
        View view = View.inflate(getContext(), R.layout.ui_grade, null);
        grade = (TextView)view.findViewById(R.id.grade);
        grade_bg = view.findViewById(R.id.grade_bg);

        AutoUtils.auto(view);

        this.addView(view);
    }

    public void setGrade(String gradeStr){
        grade.setText(gradeStr);
    }

    public void setSelect(boolean isSelect){
        if(isSelect){
            grade_bg.setBackgroundResource(R.mipmap.grade_bg);
            grade.setTextColor(getResources().getColor(R.color.text_ffffff));
        }else{
            grade_bg.setBackgroundColor(getResources().getColor(R.color.transparent));
            grade.setTextColor(getResources().getColor(R.color.text_cccccc));
        }
    }
}
