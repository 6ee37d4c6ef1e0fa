/*
 * Adds start, progress (current of total, plus a downloading flag) and cancel callbacks.
 */
package com.zendabex.student.network;

public interface OnProgressRequestListener<T> extends OnRequestListener<T> {


    void onStarted();

    void onProgress(long current, long total, boolean isDownloading);

    void onCancel();

}
