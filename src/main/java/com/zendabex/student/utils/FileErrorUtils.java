/*
 * Keeps a per-URL error log as a single JSON object in a file. query reads the text stored for a
 * URL, and both save overloads read the whole file, set that URL's entry and write it all back. A
 * missing or unparsable file is treated as an empty object, and saving a URL again replaces its
 * earlier entry.
 */
package com.zendabex.student.utils;

import com.zendabex.student.base.MyApplication;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class FileErrorUtils {
    /**
     * Resolved once, when the class is first loaded, from MyApplication._this as it is at that
     * moment.
     */
    public static final String path = new File(StorageFileManager
            .getInstance()
            .getExternalStorageDir(MyApplication._this, "log"), "fileError.json").getAbsolutePath();

    /**
     * Returns the stored text for url, or an empty string when there is no entry for it or the
     * entry can't be read as a string.
     */
    public static String query(String url) {
        String content = FileUtils.fileToString(path);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        if (jsonObject.has(url)) {
            try {
                return jsonObject.getString(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Stores the exception's stack trace, then appends the trace of each cause in turn, following
     * getCause until it returns null.
     */
    public static void save(String url, Exception exception) {
        String content = FileUtils.fileToString(path);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        try {
            //收集错误信息并存储
            StringWriter errorBuffer = null;
            PrintWriter printWriter = null;
            errorBuffer = new StringWriter();
            printWriter = new PrintWriter(errorBuffer);
            exception.printStackTrace(printWriter);
            Throwable cause = exception.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            jsonObject.put(url, errorBuffer.toString());
            FileUtils.stringSaveFile(jsonObject.toString(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores error exactly as given, with no stack trace.
     */
    public static void save(String url, String error) {
        String content = FileUtils.fileToString(path);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(url, error);
            FileUtils.stringSaveFile(jsonObject.toString(), path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
