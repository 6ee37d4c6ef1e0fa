/*
 * Full-screen chooser with three rows. Its two action rows call optional listeners supplied by the
 * caller, and the dialog closes itself after each tap. It starts no activity itself; the host
 * decides what the rows do. Listeners can be set any time before a tap, because they are read only
 * when a row is clicked.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class TakeVideoDialog extends Dialog {
    private View.OnClickListener takePhotoListener;
    private View.OnClickListener findPictureListener;
    public TakeVideoDialog(Context context) {
        super(context, R.style.mydialog);
        initView();
    }

    private void initView(){
        View layoutView = View.inflate(getContext(), R.layout.dialog_takevideo,null);
        TextView takePhotoView = (TextView) layoutView.findViewById(R.id.takephoto);
        TextView cancelView = (TextView) layoutView.findViewById(R.id.cancel);
        TextView findPictureView = (TextView) layoutView.findViewById(R.id.findpicture);

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is skipped, so the row just closes the dialog. When set, the
                // listener runs before dismiss().
                if (takePhotoListener != null) {
                    takePhotoListener.onClick(v);
                }
                TakeVideoDialog.this.dismiss();
            }
        });
        findPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findPictureListener != null) {
                    findPictureListener.onClick(v);
                }
                TakeVideoDialog.this.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cancel() also fires any OnCancelListener, which sets this row apart from the two
                // action rows that call dismiss().
                TakeVideoDialog.this.cancel();
            }
        });
        AutoUtils.auto(layoutView);
        setContentView(layoutView);
    }

    public void setTakePhotoListener(View.OnClickListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    public void setFindPictureListener(View.OnClickListener findPictureListener) {
        this.findPictureListener = findPictureListener;
    }

    @Override
    public void show() {
        // Stretched to the full screen on each show, overriding the size from the dialog style.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
        super.show();
    }
}
