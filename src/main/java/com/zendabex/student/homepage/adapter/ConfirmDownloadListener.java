/*
 * Dialog button handler that closes the mobile-data warning dialog and then starts the row's
 * download through the adapter, using the row state held by the clicked ControlClickListener.
 */
package com.zendabex.student.homepage.adapter;

import android.content.DialogInterface;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    ControlClickListener listener;

    ConfirmDownloadListener(ControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.adapter.startDownload(listener.manager, listener.controlView);
    }
}
