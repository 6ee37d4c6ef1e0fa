/*
 * Exposes a native int method from the media-handle library that takes a command string array. It
 * can be called blocking, or on a new thread with optional begin and end callbacks.
 */
package com.zendabex.student.jni;

/**
 * @title FFmpeg命令JNI调用类
 */
public class FFmpegCmd {
    static {
        System.loadLibrary("media-handle");
    }

    public interface FFmpegCallback{
        void onBegin();
        void onEnd(int resultCode);
    }

    public static void executeAsync(final String[] commands, final FFmpegCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(null!=callback) callback.onBegin();
                int ret = handle(commands);
                // Both callbacks run on the background thread, not the caller's, and onEnd
                // receives the native return value unchanged.
                if (null!=callback) callback.onEnd(ret);
            }
        }).start();
    }
    public static void execute(String[] commands){
        handle(commands);
    }

    private static native int handle(String[] commands);
}
