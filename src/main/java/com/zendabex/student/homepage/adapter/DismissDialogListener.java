/*
 * Button handler that only dismisses the mobile-data warning dialog, leaving the row paused with
 * no download started.
 */
package com.zendabex.student.homepage.adapter;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    ControlClickListener listener;

    DismissDialogListener(ControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
