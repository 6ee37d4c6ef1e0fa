/*
 * Full-screen dialog with a title and three tappable text choices, whose text and click handlers
 * all come from the caller. The view is inflated, scaled and attached in the constructor, so every
 * setter can be called before show(). The dialog installs no click handlers of its own, so a
 * choice closes it only if the caller's listener does.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class SinggleDubbingDialog extends Dialog {

    TextView titleView;
    TextView choice1View;
    TextView choice2View;
    TextView choice3View;

    public SinggleDubbingDialog(@NonNull Context context) {
        super(context, R.style.mydialog);
        initView();
    }

    private void initView(){
        View view = View.inflate(getContext(), R.layout.dialog_singgledubbing,null);
        titleView = (TextView) view.findViewById(R.id.text);
        choice1View = (TextView) view.findViewById(R.id.choose1);
        choice2View = (TextView) view.findViewById(R.id.choose2);
        choice3View = (TextView) view.findViewById(R.id.choose3);

        // AutoUtils.auto rescales the inflated view tree before it is attached as content.
        AutoUtils.auto(view);

        setContentView(view);
    }

    public void setChoice1Listener(View.OnClickListener listener){
        choice1View.setOnClickListener(listener);
    }

    public void setChoice1Text(String text){
        choice1View.setText(text);
    }

    public void setChoice2Listener(View.OnClickListener listener){
        choice2View.setOnClickListener(listener);
    }

    public void setChoice2Text(String text){
        choice2View.setText(text);
    }

    public void setChoice3Listener(View.OnClickListener listener){
        choice3View.setOnClickListener(listener);
    }

    public void setChoice3Text(String text){
        choice3View.setText(text);
    }

    public void setTitleText(String text){
        titleView.setText(text);
    }

    @Override
    public void show() {
        // The window size is forced to MATCH_PARENT on each show, just before super.show(), which
        // overrides the size from the dialog style.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);

        super.show();
    }
}
