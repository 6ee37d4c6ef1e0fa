/*
 * Implements SharedPreferences over a single JSONObject that is loaded once from a JSON file and
 * written back whole by Editor.commit or apply. getInstance caches one object per absolute path,
 * so all callers sharing a file through it read and edit the same in-memory values. Reads and
 * Editor changes lock on that object, and put and remove notify the registered listeners at once,
 * before anything is saved. Both commit and apply write on the calling thread; commit also returns
 * whether the write succeeded.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键值配置文件（json 保存）。
 * name 为绝对路径时直接使用该文件，否则保存在 Constants.getConfigPath 目录下，
 * 因此 "config" 与 Constants.getConfigPath(context) + "/config" 是同一个文件。
 * 同一文件只有一个实例；Editor 的修改立即生效，commit / apply 时写入文件。
 */
public class ConfigFileUtils implements SharedPreferences {

    /**
     * Keyed by absolute path. Only getInstance fills this map, so objects built with the public
     * constructor are not shared.
     */
    private static final Map<String, ConfigFileUtils> instances = new HashMap<>();

    private final File file;
    /**
     * This is the only copy of the data. Editor methods change it directly, so readers see edits
     * before commit.
     */
    private final JSONObject values;
    private final Set<OnSharedPreferenceChangeListener> listeners = new LinkedHashSet<>();

    public ConfigFileUtils(Context context, String name) {
        this.file = resolve(context, name);
        this.values = load(file);
    }

    public static synchronized ConfigFileUtils getInstance(Context context, String name) {
        // Resolving first makes a relative name and its absolute form map to one entry, e.g.
        // "common_config" and getConfigPath + "/common_config".
        String path = resolve(context, name).getAbsolutePath();
        ConfigFileUtils instance = instances.get(path);
        if (instance == null) {
            instance = new ConfigFileUtils(context, name);
            instances.put(path, instance);
        }
        return instance;
    }

    private static File resolve(Context context, String name) {
        File file = new File(name);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(Constants.getConfigPath(context), name);
    }

    private static JSONObject load(File file) {
        // A missing, unreadable or malformed file yields an empty object, which the next save then
        // writes over the file.
        if (file.exists()) {
            try {
                return new JSONObject(org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        // has is checked first so that an absent key gives defValue. A stored non-string value
        // comes back as its text, e.g. 5 as "5".
        return values.has(key) ? values.optString(key, defValue) : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        // optBoolean also accepts the strings "true" and "false"; any other value gives defValue.
        return values.optBoolean(key, defValue);
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        return values.optInt(key, defValue);
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        return values.optLong(key, defValue);
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        // putFloat stores floats as doubles, so the value is read as a double and narrowed back.
        return (float) values.optDouble(key, defValue);
    }

    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        // Sets are stored as JSON arrays, so a missing key or a non-array value returns defValues.
        JSONArray array = values.optJSONArray(key);
        if (array == null) {
            return defValues;
        }
        // A fresh HashSet is built on each call, so the insertion order is not kept.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    @Override
    public Editor edit() {
        return new Editor();
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        // Values come back in their stored JSON form: string sets as JSONArray and floats as
        // Double.
        Map<String, Object> all = new HashMap<>();
        JSONArray names = values.names();
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                all.put(names.optString(i), values.opt(names.optString(i)));
            }
        }
        return all;
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.has(key);
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(String key) {
        // Iterates over a copy so that a listener may register or unregister during the callback.
        for (OnSharedPreferenceChangeListener listener : new LinkedHashSet<>(listeners)) {
            listener.onSharedPreferenceChanged(this, key);
        }
    }

    private synchronized boolean save() {
        try {
            // Rewrites the whole file from the current values; commons-io creates any missing
            // parent folders.
            org.apache.commons.io.FileUtils.writeStringToFile(file, values.toString(), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public class Editor implements SharedPreferences.Editor {

        private Editor() {
        }

        @Override
        public Editor putString(String key, String value) {
            return put(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, (double) value);
        }

        @Override
        public Editor remove(String key) {
            synchronized (ConfigFileUtils.this) {
                values.remove(key);
            }
            notifyChanged(key);
            return this;
        }

        @Override
        public Editor clear() {
            synchronized (ConfigFileUtils.this) {
                JSONArray names = values.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        values.remove(names.optString(i));
                    }
                }
            }
            // No listener is notified for the keys removed here.
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> set) {
            // A null set becomes a null value, which JSONObject.put treats as removing the key.
            return put(key, set == null ? null : new JSONArray(set));
        }

        @Override
        public boolean commit() {
            return save();
        }

        @Override
        public void apply() {
            // Does the same synchronous write as commit, but the result is not returned.
            save();
        }

        private Editor put(String key, Object value) {
            synchronized (ConfigFileUtils.this) {
                try {
                    // A null value removes the key. A JSONException, such as for a NaN or infinite
                    // double, is printed and leaves the key unchanged; listeners are still
                    // notified after the lock is released.
                    values.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(key);
            return this;
        }
    }
}
