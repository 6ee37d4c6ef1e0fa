/*
 * Stores three kinds of practice records in one "practice_history" config file, told apart by a
 * key prefix. These are per-sentence evaluation xml, per-id recitation file lists kept as JSON
 * arrays, and dubbing upload flags. Every key is built by key() as kind|id|parts, so
 * removeByTaskId can find all records of one course or homework by the second segment.
 * removeHistory uses the user id saved in the general config file, while the add and query methods
 * take it as a parameter.
 */
package com.zendabex.student.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习记录：
 * 1. 每句的评测结果 xml（课程/作业 id、用户、练习类型、句子序号），用于显示历史成绩；
 * 2. 每个作业/课程的背诵记录文件名列表；
 * 3. 配音作品是否需要重新合成上传。
 */
public class PracticeHistoryUtils {

    private static final String SEPARATOR = "|";
    private static final String RESULT = "result";
    private static final String LIST = "list";
    private static final String UPLOAD = "upload";

    private static ConfigFileUtils getConfig(Context context) {
        return ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/practice_history");
    }

    private static String currentUserId(Context context) {
        return ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config").getString("userId", "");
    }

    /**
     * E.g. key("result", "c1", "u2", "_dubbing_1", "3") gives "result|c1|u2|_dubbing_1|3". Ids
     * must not contain "|" for removeByTaskId to match them.
     */
    private static String key(String kind, String id, String... parts) {
        StringBuilder builder = new StringBuilder(kind).append(SEPARATOR).append(id);
        for (String part : parts) {
            builder.append(SEPARATOR).append(part);
        }
        return builder.toString();
    }

    /**
     * 保存一句的评测结果
     *
     * @param id      课程 id 或作业 id
     * @param type    练习类型，如 "_dubbing_1"
     * @param index   句子序号
     * @param content 评测结果 xml
     */
    public static void addHistory(Context context, String id, String userId, String type, String index, String content) {
        getConfig(context).edit().putString(key(RESULT, id, userId, type, index), content).commit();
    }

    /**
     * 评测结果，没有记录返回 null
     */
    public static String queryHistory(Context context, String id, String userId, String type, String index) {
        return getConfig(context).getString(key(RESULT, id, userId, type, index), null);
    }

    /**
     * 删除当前用户一句的评测结果
     */
    public static void removeHistory(Context context, String id, String type, String index) {
        getConfig(context).edit().remove(key(RESULT, id, currentUserId(context), type, index)).commit();
    }

    /**
     * 记录一次背诵（文件名），同名只记一次
     */
    public static void addHistory(Context context, String id, String fileName) {
        // Reads the stored list, appends the name if it is absent and rewrites the whole array, so
        // the list keeps insertion order without duplicates.
        List<String> list = queryHistory(context, id);
        if (!list.contains(fileName)) {
            list.add(fileName);
        }
        getConfig(context).edit().putString(key(LIST, id), new JSONArray(list).toString()).commit();
    }

    /**
     * 背诵记录文件名列表，没有记录返回空列表
     */
    public static List<String> queryHistory(Context context, String id) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getConfig(context).getString(key(LIST, id), "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // On a parse error the exception is printed and the entries read so far are returned,
            // none if the array itself fails to parse.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除该课程/作业的所有记录
     */
    public static void removeByTaskId(Context context, String id) {
        ConfigFileUtils config = getConfig(context);
        ConfigFileUtils.Editor editor = config.edit();
        for (String key : config.getAll().keySet()) {
            // The separator is escaped because split takes a regex, and a bare "|" would match the
            // empty string. The limit of -1 keeps trailing empty segments.
            String[] parts = key.split("\\" + SEPARATOR, -1);
            if (parts.length > 1 && parts[1].equals(id)) {
                editor.remove(key);
            }
        }
        // All matching removals are committed together after the scan.
        editor.commit();
    }

    public static void removeAllHistory(Context context) {
        getConfig(context).edit().clear().commit();
    }

    /**
     * 设置配音作品是否需要重新合成上传（有新的录音时为 true）
     *
     * @param videoUrl 已上传作品的地址，需要重新上传时为空
     */
    public static void setNeedUpload(Context context, String id, String type, boolean needUpload, String videoUrl) {
        // The flag and the url are stored under two keys, the url key adding a "url" segment, in a
        // single commit.
        getConfig(context).edit()
                .putBoolean(key(UPLOAD, id, type), needUpload)
                .putString(key(UPLOAD, id, type, "url"), videoUrl)
                .commit();
    }

    /**
     * 是否需要重新合成上传，没有记录时需要
     */
    public static boolean needUpload(Context context, String id, String type) {
        // With no record, the default of true makes a new dubbing count as needing upload.
        return getConfig(context).getBoolean(key(UPLOAD, id, type), true);
    }
}
