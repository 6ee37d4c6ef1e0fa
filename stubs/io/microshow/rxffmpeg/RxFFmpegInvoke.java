/*
 * Stand-in for RxFFmpeg (native ffmpeg binaries). Native ffmpeg can't run here: runCommand
 * runs nothing, tells its listener (if any) that ffmpeg isn't available and returns -1, the
 * failure code of an ffmpeg run.
 */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.util.Arrays;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();

    public interface IFFmpegListener {

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return instance;
    }

    public int runCommand(String[] command, IFFmpegListener listener) {
        String message = "ffmpeg is not available: " + Arrays.toString(command);
        Log.w("RxFFmpegInvoke", message);
        if (listener != null) {
            listener.onError(message);
        }
        return -1;
    }
}
