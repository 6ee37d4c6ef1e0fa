/*
 * Caches three kinds of growth-chart data as JSON files in the charts directory, so the last
 * fetched maps can be shown without a network. Each public pair serializes a HashMap of string
 * keys to record lists through save, and rebuilds it through read with a matching TypeToken. Each
 * save rewrites the whole file for that kind, so callers pass the complete map they want kept.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zendabex.student.growup.bean.BehaviorRecordBean;
import com.zendabex.student.growup.bean.PracticeRecordBean;
import com.zendabex.student.growup.bean.ResultRecord;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 成长页图表数据缓存（按用户 id 保存），没网时显示上次的数据
 */
public class ChartCacheUtils {

    /**
     * There is one file per record type, and a type's save and get methods must use the same name.
     */
    private static final String RESULT_RECORD = "result_record.json";
    private static final String BEHAVIOR_RECORD = "behavior_record.json";
    private static final String PRACTICE_RECORD = "practice_record.json";

    private static void save(Context context, String name, Object cache) {
        // The file goes into the same charts directory that read looks in, so a saved map is found
        // again under the same name.
        FileUtils.stringSaveFile(GsonUtils.objectToJson(cache), Constants.getChartsPath(context), name);
    }

    /**
     * 读取缓存，没有缓存返回 null
     */
    private static <T> T read(Context context, String name, Type type) {
        File file = new File(Constants.getChartsPath(context), name);
        if (!file.exists()) {
            return null;
        }
        // Parses with the shared GsonUtils.gson instance into the exact generic type passed in.
        return GsonUtils.gson.fromJson(FileUtils.readFile(file), type);
    }

    public static void saveResultRecord(Context context, HashMap<String, ArrayList<ResultRecord>> cache) {
        save(context, RESULT_RECORD, cache);
    }

    public static HashMap<String, ArrayList<ResultRecord>> getResultRecordCache(Context context) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
        // ArrayList<ResultRecord> values instead of lists of generic maps; the other two getters
        // do the same for their record types.
        return read(context, RESULT_RECORD, new TypeToken<HashMap<String, ArrayList<ResultRecord>>>() {
        }.getType());
    }

    public static void saveBehaviorRecord(Context context, HashMap<String, ArrayList<BehaviorRecordBean.BehaviorRecord>> cache) {
        save(context, BEHAVIOR_RECORD, cache);
    }

    public static HashMap<String, ArrayList<BehaviorRecordBean.BehaviorRecord>> getBehaviorRecordCache(Context context) {
        return read(context, BEHAVIOR_RECORD, new TypeToken<HashMap<String, ArrayList<BehaviorRecordBean.BehaviorRecord>>>() {
        }.getType());
    }

    public static void savePracticeRecord(Context context, HashMap<String, ArrayList<PracticeRecordBean.PracticeRecord>> cache) {
        save(context, PRACTICE_RECORD, cache);
    }

    public static HashMap<String, ArrayList<PracticeRecordBean.PracticeRecord>> getPracticeRecordCache(Context context) {
        return read(context, PRACTICE_RECORD, new TypeToken<HashMap<String, ArrayList<PracticeRecordBean.PracticeRecord>>>() {
        }.getType());
    }
}
