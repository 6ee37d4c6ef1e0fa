/*
 * Reads a whole audio file into one byte array and returns null if the read fails.
 */
package com.zendabex.student.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FucUtil {

    /**
     * 读取音频文件内容（写入评测引擎用），失败返回 null
     */
    public static byte[] readAudioFile(Context context, String fileName) {
        try {
            // fileName is used as a path exactly as given, so a relative name resolves against the
            // process working directory.
            return org.apache.commons.io.FileUtils.readFileToByteArray(new File(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
