/*
 * Shows a full-screen dialog that previews a screenshot loaded from imagePath and closes itself
 * after five seconds. The constructor builds the whole layout once through initView. A tap
 * anywhere on the root layout closes it. Unless MyApplication.isXunfei is true, a help link opens
 * WebActivity on the FAQ page and then closes the dialog. show sizes the window, opens it, then
 * schedules dismissRunnable on handler to close it 5000 ms later.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyApplication;
import com.zendabex.student.homepage.WebActivity;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

public class FeedBackDiaog extends Dialog {

    Context context;
    String imagePath;

    public FeedBackDiaog(Context context, String imagePath) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.imagePath = imagePath;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.dialog_feedback, null);
        ViewGroup rootLayout = view.findViewById(R.id.root);
        ViewGroup rl = view.findViewById(R.id.rl);
        TextView help = view.findViewById(R.id.help);
        TextView text1 = view.findViewById(R.id.text1);
        TextView text2 = view.findViewById(R.id.text2);
        View lineView = view.findViewById(R.id.line);
        ImageView iv = view.findViewById(R.id.screenshot_image);
        MyBitmapUtils.display(iv, imagePath);
        // When isXunfei returns true the help link is set to GONE, so it takes no space and never
        // gets a click handler.
        if(MyApplication.isXunfei(context)){
            help.setVisibility(View.GONE);
        }else{
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("title","帮助");
                    intent.putExtra("url", Constants.FAQUrl);
                    // The title and FAQ url are passed as extras, and the dialog is closed right
                    // after the page is started.
                    context.startActivity(intent);
                    FeedBackDiaog.this.dismiss();
                }
            });
        }
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each of these views is passed to AutoUtils.auto in turn, so its dimensions are scaled to
        // the screen before the view becomes the content.
        AutoUtils.auto(view);
        AutoUtils.auto(rootLayout);
        AutoUtils.auto(text1);
        AutoUtils.auto(text2);
        AutoUtils.auto(help);
        AutoUtils.auto(lineView);
        AutoUtils.auto(iv);
        AutoUtils.auto(rl);
        setContentView(view);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * dismissRunnable runs on that thread.
     */
    Handler handler = new Handler();
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // dismiss is wrapped so that an exception thrown when the timer fires is printed
            // instead of propagating.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void show() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.historyDialogAnimation);
        super.show();
        // Removing any pending callback first means a second call to show restarts the 5000 ms
        // countdown, rather than leaving an earlier timer to close the dialog early.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable,5000);
    }
}
