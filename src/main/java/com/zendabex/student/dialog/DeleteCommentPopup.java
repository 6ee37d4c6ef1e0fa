/*
 * A drop-down popup with one delete button; tapping it closes the popup and opens a confirmation
 * dialog whose confirm action calls the delete listener. The confirmation dialog is created on the
 * first tap and reused later, and its cancel and confirm handlers are replaced on every tap.
 * `showWithListener` stores the listener and anchors the popup in one step, and the confirm
 * handler reads whichever listener was stored last.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.utils.LogUtils;

public class DeleteCommentPopup extends PopupWindow{

    TextView deleteButton;

    OnDeleteClickListener listener;

    /**
     * Created lazily on the first delete tap and kept for later taps, so its title is set only
     * once.
     */
    CustomAlertDialog dialog;

    public interface OnDeleteClickListener{
        void onDeleteClick();
    }

    public OnDeleteClickListener getListener() {
        return listener;
    }

    public void setListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    public void showWithListener(View view, OnDeleteClickListener listener){
        LogUtils.e("showAsDropDown");
        this.listener = listener;
        super.showAsDropDown(view);
    }

    public DeleteCommentPopup(Activity activity){
        View view = View.inflate(activity, R.layout.window_delete_comment, null);
        deleteButton = view.findViewById(R.id.delete);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog == null){
                    dialog = new CustomAlertDialog(activity);
                    dialog.setTitleText("删除评论后，评论下所有回复都会被删除");
                }
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no listener set, confirming neither deletes nor closes the dialog.
                        if (listener != null){
                            listener.onDeleteClick();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                // The popup closes as soon as the dialog appears, so only the dialog stays on
                // screen.
                DeleteCommentPopup.this.dismiss();
            }
        });
        // Lets a touch outside the popup dismiss it.
        this.setOutsideTouchable(true);
    }

}
