/*
 * Shows a level number and an experience bar inflated from ui_expview; setExp resizes the bar and
 * setLevel sets the level text.
 */
package com.zendabex.student.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class ExpView extends RelativeLayout {
    TextView level;
    View exp_num;
    private double currentPercent;//百分比
    public ExpView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    private void initView(){
        View view = View.inflate(getContext(), R.layout.ui_expview,this);
        level = (TextView)view.findViewById(R.id.level_num);
        exp_num = view.findViewById(R.id.exp_num);
    }

    public void setExp(double expNum){
        currentPercent=expNum;
        if(currentPercent>1){
            currentPercent=1;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) exp_num.getLayoutParams();
        // The bar width is a fixed base plus a fraction of a range, both passed through
        // AutoUtils.getPercentWidthSize. At 0.5, it is half of scaled 162 plus scaled 52. Only
        // values above 1 are capped before this.
        int width = (int) (AutoUtils.getPercentWidthSize(162)*currentPercent)+AutoUtils.getPercentWidthSize(52);
        // Only the old height and the four margins are carried into the new params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, layoutParams.height);
        params.leftMargin = layoutParams.leftMargin;
        params.topMargin = layoutParams.topMargin;
        params.rightMargin = layoutParams.rightMargin;
        params.bottomMargin = layoutParams.bottomMargin;
        exp_num.setLayoutParams(params);
    }

    public void setLevel(int levelNum){
        level.setText(levelNum+"");
    }
}
