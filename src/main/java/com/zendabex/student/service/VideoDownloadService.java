/*
 * Keeps a queue of video downloads keyed by URL inside a bound service. onCreate builds one
 * DownloadBinder, and onBind hands that same binder to every client, so all clients share one task
 * map. Adding or removing a task calls startNext, which cancels any running callback and records
 * the URL of the oldest queued task as current. Progress is read per URL from the stored
 * DownloadTask.
 */
package com.zendabex.student.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.zendabex.student.network.OnProgressRequestListener;
import com.zendabex.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.common.Callback;

public class VideoDownloadService extends Service{

    DownloadBinder binder;
    Context context;
    public VideoDownloadService(){

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        binder = new DownloadBinder();
    }

    public class DownloadBinder extends Binder{
        /**
         * Insertion-ordered map from URL to task. Iteration order is queue order, so the first key
         * is always the next task selected.
         */
        LinkedHashMap<String,DownloadTask> tasks;
        Callback.Cancelable currentCallback;
        String currentKey;

        public DownloadBinder(){
            tasks = new LinkedHashMap<>();
        }

        /**
         * Cancels only when a callback exists and is not already cancelled. The task itself stays
         * in the map.
         */
        public void cancelCurrent(){
            if(currentCallback != null && !currentCallback.isCancelled()){
                currentCallback.cancel();
            }
        }

        /**
         * Always selects the head of the queue, not the newest task: with A queued, adding B
         * re-selects A. An empty map leaves the current key unchanged.
         */
        public void startNext(){
            if(currentCallback != null){
                currentCallback.cancel();
            }
            Iterator<String> iterator = tasks.keySet().iterator();
            if(iterator.hasNext()){
                DownloadTask downloadTask = tasks.get(iterator.next());
                setCurrentKey(downloadTask.getUrl(),downloadTask.getListeners());
            }
        }

        /**
         * A URL already queued gets an extra listener and a toast saying it is already queued, not
         * a second task. Only a new URL triggers startNext.
         */
        public void addTask(String url,String savePath,OnProgressRequestListener listener){
            if(tasks.containsKey(url)){
                ToastUtils.show(context,"该课程已在下载队列");
                tasks.get(url).getListeners().add(listener);
            }else{
                DownloadTask task = new DownloadTask();
                task.setUrl(url);
                task.setSavePath(savePath);
                task.getListeners().add(listener);
                tasks.put(url,task);
                startNext();
            }
        }

        /**
         * Unknown URLs are ignored. Removing any queued URL, including the current one, re-runs
         * startNext so the new head becomes current.
         */
        public void removeTask(String url){
            if(tasks.containsKey(url)){
                DownloadTask task = tasks.remove(url);
                startNext();
            }
        }

        public void setCurrentKey(String url,List<OnProgressRequestListener> listeners){
            currentKey = url;
        }

        /**
         * Returns 0 for a URL not in the queue, so callers cannot tell an unknown URL from a
         * queued task at zero progress.
         */
        public float getProgress(String url){
            if(!tasks.containsKey(url)){
                return 0;
            }
            DownloadTask task =  tasks.get(url);
            return task.getProgress();
        }
    }

    /**
     * Holds one download's URL, destination path, progress and listeners. The listener list starts
     * empty and addTask appends to it.
     */
    public class DownloadTask{

        private String url;

        private String savePath;

        private float progress;

        List<OnProgressRequestListener> listeners;

        public DownloadTask(){
            listeners = new ArrayList<>();
        }

        public List<OnProgressRequestListener> getListeners() {
            return listeners;
        }

        public void setListeners(List<OnProgressRequestListener> listeners) {
            this.listeners = listeners;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }
    }
}
