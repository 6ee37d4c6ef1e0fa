/*
 * Request listener that also reports start, transfer progress and cancellation.
 */
package com.zendabex.student.net;

public interface OnProgressRequestListener<T> extends OnRequestListener<T> {


    void onStarted();

    void onProgress(long current, long total, boolean isDownloading);

    void onCancel();

}
