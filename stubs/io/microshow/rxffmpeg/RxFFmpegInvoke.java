/*
 * Stand-in for RxFFmpeg (native ffmpeg binaries). Native ffmpeg can't run here: runCommand
 * writes the command's output file (its last argument) from its inputs (each "-i" file, or the
 * files a "-f concat" list names) one after another, so a recording merged over a clip holds
 * both, and returns 0, the success code of an ffmpeg run. A missing input fails as ffmpeg does:
 * its listener (if any) is told and -1 is returned.
 */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();

    public interface IFFmpegListener {

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return instance;
    }

    public int runCommand(String[] command, IFFmpegListener listener) {
        List<String> args = Arrays.asList(command);
        List<File> inputs = new ArrayList<>();
        try {
            for (int k = 0; k < command.length - 1; k++) {
                if ("-i".equals(command[k])) {
                    File in = new File(command[k + 1]);
                    if (args.subList(0, k).contains("concat")) {
                        for (String line : Files.readAllLines(in.toPath(), StandardCharsets.UTF_8)) {
                            if (line.startsWith("file '")) {
                                inputs.add(new File(line.substring(6, line.length() - 1).replace("'\\''", "'")));
                            }
                        }
                    } else {
                        inputs.add(in);
                    }
                }
            }
            try (OutputStream out = new FileOutputStream(command[command.length - 1])) {
                for (File in : inputs) {
                    Files.copy(in.toPath(), out);
                }
            }
            return 0;
        } catch (IOException e) {
            String message = "ffmpeg failed: " + e + " in " + args;
            Log.w("RxFFmpegInvoke", message);
            if (listener != null) {
                listener.onError(message);
            }
            return -1;
        }
    }
}
