/*
 * Builds ffmpeg argument arrays for dubbing. Recordings become AAC, video is stripped of sound and
 * re-muxed with a recording, and clips without dubbing get their audio re-encoded. Everything is
 * then joined through the concat demuxer. Each method only returns the argv, and every command
 * overwrites its output (-y).
 */
package com.zendabex.student.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音合成用的 ffmpeg 命令。
 * 录音转成 16k 单声道 aac，未配音的片段也转成同样的音频格式，拼接时可直接复制流。
 */
public class FfmpegCommands {

    /**
     * Every audio-encoding command uses these two values, so all pieces share one sample rate and
     * channel count, which the stream-copy join in concatVideos depends on.
     */
    private static final String AUDIO_RATE = "16000";
    private static final String AUDIO_CHANNELS = "1";

    /**
     * 录音 wav 转 aac
     */
    public static String[] buildWavToAacCommand(String wavPath, String aacPath) {
        return new String[]{"ffmpeg", "-y", "-i", wavPath, "-c:a", "aac", "-ar", AUDIO_RATE, "-ac", AUDIO_CHANNELS, aacPath};
    }

    /**
     * 取出视频画面（去掉音轨）
     */
    public static String[] extractVideo(String videoPath, String outPath) {
        return new String[]{"ffmpeg", "-y", "-i", videoPath, "-an", "-c:v", "copy", outPath};
    }

    /**
     * 视频画面与录音合成，时长为 duration 秒
     */
    public static String[] mergeVideoAudio(String videoPath, String audioPath, int duration, String outPath) {
        // Takes the first video stream of the first input and the first audio stream of the
        // second. -t cuts the result at duration seconds, e.g. 12 gives a 12-second clip even if
        // the recording is longer.
        return new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-ar", AUDIO_RATE, "-ac", AUDIO_CHANNELS, "-t", String.valueOf(duration), outPath};
    }

    /**
     * 未配音的片段：保留原声，音频转成与配音片段相同的格式
     */
    public static String[] transcodeVideo(String videoPath, String outPath) {
        return new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "copy", "-c:a", "aac", "-ar", AUDIO_RATE, "-ac", AUDIO_CHANNELS, outPath};
    }

    /**
     * 按顺序拼接视频。片段列表写在输出文件旁的 .txt 中（concat 格式）
     */
    public static String[] concatVideos(List<String> videoPaths, String outPath) {
        // The list sits beside the output with .txt appended, e.g. out.mp4 gives out.mp4.txt.
        File listFile = new File(outPath + ".txt");
        List<String> lines = new ArrayList<>();
        for (String path : videoPaths) {
            // Single quotes are escaped for concat list syntax: a'b.mp4 becomes file 'a'\''b.mp4'.
            lines.add("file '" + path.replace("'", "'\\''") + "'");
        }
        try {
            org.apache.commons.io.FileUtils.writeLines(listFile, StandardCharsets.UTF_8.name(), lines);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -safe 0 lets the list hold absolute paths. The command is returned even when writing the
        // list failed.
        return new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", listFile.getAbsolutePath(), "-c", "copy", outPath};
    }
}
