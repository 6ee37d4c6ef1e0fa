/*
 * Copies one file with commons-io FileUtils.copyFile and reports success as a boolean. Only
 * IOException is caught: it prints its stack trace and returns false, and any other exception
 * reaches the caller.
 */
package com.zendabex.student.hybridsdk.utils;

import java.io.File;
import java.io.IOException;

public class FileCopyUtils {

    /**
     * 复制文件，目标目录不存在则创建
     */
    public static boolean copyFile(File src, File dest) {
        try {
            org.apache.commons.io.FileUtils.copyFile(src, dest);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
