/*
 * Answers region lookups from one JSON file kept in the app's JSON cache directory. getJsonString
 * reads the file once and keeps its text in jsonString; the public methods parse that text, which
 * holds a province array plus city and zone objects whose keys are parent codes and whose values
 * are arrays of k/v pairs. findAreaNameByCode builds a name synchronously, while getProvince,
 * getCities and getZones parse on a new thread when they have no cached list, and getCheck always
 * does, posting the answer to the main looper. City and zone lists are memoized per parent code in
 * static maps shared by all callers.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendabex.student.dialog.bean.KeyAndValue;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************
 * 获取地区
 */

public class ZoneUtils {
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by a province code and filled by getCities; a stored empty list still counts as a hit.
     */
    public static Map<String, List<KeyAndValue>> allCities = new HashMap<>();
    /**
     * Keyed by a city code and filled by getZones, with the same rules as allCities.
     */
    public static Map<String, List<KeyAndValue>> allZones = new HashMap<>();
    /**
     * getProvince answers from this list directly whenever it is non-null.
     */
    public static List<KeyAndValue> provinces;
    /**
     * Whole text of the region file once read; stays null when the file is missing or unreadable,
     * so later calls try again.
     */
    public static String jsonString;
    public static String check = "";

    /**
     * 通过地区码找到地区名
     * @param context
     * @param zipCode 地区码
     * @return
     */
    public static String findAreaNameByCode(Context context, String zipCode) {
        String res = "";
        String zoneJsonString = getJsonString(context);
        // A null or empty code, or one shorter than 4 characters, skips the lookup and returns the
        // fixed name below.
        if (!TextUtils.isEmpty(zipCode) && zipCode.length() >= 4) {
            try {
                JSONObject root = new JSONObject(zoneJsonString);
                JSONArray proArray = root.getJSONArray("province");
                JSONObject cityRoot = root.getJSONObject("city");
                JSONObject zoneRoot = root.getJSONObject("zone");
                // Example: zipCode 110105 gives proCode 110000 and cityCode 110100; the province
                // name comes from province[k=110000], the city from city[110000][k=110100], the
                // zone from zone[110100][k=110105].
                String proCode = zipCode.substring(0, 2) + "0000"; // 省级编码
                String cityCode = zipCode.substring(0, 4) + "00"; // 市级编码
                res += findProvinceName(proArray, proCode) + " ";
                // A city name equal to the province name is left out, so it appears once; the zone
                // test compares against the whole trimmed text built so far.
                if (!res.trim().equals(findZoneName(cityRoot, proCode, cityCode)))
                    res += findZoneName(cityRoot, proCode, cityCode) + " ";
                if (!res.trim().equals(findZoneName(zoneRoot, cityCode, zipCode)))
                    res += findZoneName(zoneRoot, cityCode, zipCode);
            } catch (JSONException e) {
                // A parse failure, an empty or missing file included, ends the lookup and returns
                // whatever was built so far, possibly empty text.
                e.printStackTrace();
            }
        } else {
            return "香港";
        }
        return res;
    }


    /**
     * Linear scan that returns the v of the first entry whose k equals code, or empty text; an
     * entry that fails to read is skipped. findZoneName reuses it for city and zone arrays.
     */
    private static String findProvinceName(JSONArray array, String code) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                if (item.has("k") && item.getString("k").equals(code))
                    return item.getString("v");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static void findZoneByCodeInArray(JSONArray array, String code) {
        for (int i = 0; i < array.length(); i++) {
            try {
                Object item = array.getJSONObject(i);
                if (code.equals(((JSONObject) item).getString("object"))) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the array stored under rootKey, a parent code, and searches it; a missing parent
     * yields empty text.
     */
    private static String findZoneName(JSONObject root, String rootKey, String code) {
        if (root.has(rootKey)) {
            try {
                return findProvinceName(root.getJSONArray(rootKey), code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reads the check value on a background thread and delivers it on the main thread; a missing
     * file or key is reported through onSuccess with empty text, never through onFail.
     */
    public static void getCheck(final Context context, final OnRequestListener<String> listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject(getJsonString(context));
                    check = root.getString("check");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(check);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess("");
                        }
                    });
                }
            }
        }.start();
    }

    public static void getCities(final Context context, final String parentCode, final OnRequestListener<List<KeyAndValue>> listener) {
        if (allCities == null) {
            allCities = new HashMap<>();
        }
        // Cache hit: the listener runs at once on the calling thread rather than being posted; a
        // miss answers later on the main thread.
        if (allCities.get(parentCode) != null) {
            listener.onSuccess(allCities.get(parentCode));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final List<KeyAndValue> list = new ArrayList<>();
                    try {
                        JSONObject root = new JSONObject(getJsonString(context));
                        JSONObject cityObject = root.getJSONObject("city");
                        // getJSONArray throws when parentCode has no entry; the catch below turns
                        // that into onFail, and nothing is cached, so the next call retries.
                        JSONArray citiesArray = cityObject.getJSONArray(parentCode);
                        for (int i = 0; i < citiesArray.length(); i++) {
                            JSONObject zone = citiesArray.getJSONObject(i);
                            KeyAndValue keyAndValue = new KeyAndValue();
                            keyAndValue.setK(zone.getString("k"));
                            keyAndValue.setV(zone.getString("v"));
                            list.add(keyAndValue);
                        }
                        // Stored before posting, so the callback reads the same list that later
                        // cache hits return.
                        allCities.put(parentCode, list);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(allCities.get(parentCode));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(new ErrorResult());
                                LogUtils.e("获取城市信息失败");
                            }
                        });
                    }
                }
            }).start();
        }

    }


    public static String getJsonString(Context context) {
        if (jsonString == null) {
            File file = new File(Constants.getJsonCacheDirPath(context), "china.json");
            if (!file.exists()) {
                return "";
            } else {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    byte[] buf = new byte[1024];   // 1K buffer
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while (true) {
                        int len = fis.read(buf);
                        if (len != -1) {
                            outStream.write(buf, 0, len);
                        } else {
                            break;
                        }
                    }

                    // Decoding once after all bytes are collected keeps intact any multi-byte
                    // UTF-8 character that straddles a 1 KB chunk boundary.
                    jsonString = outStream.toString("UTF-8");
                    fis.close();
                    outStream.close();
                    return jsonString;
                } catch (Exception e) {
                    // Any read failure returns empty text and leaves jsonString null, so the next
                    // call tries the file again.
                    e.printStackTrace();
                    return "";
                }
            }
        }
        return jsonString;
    }

    public static void getProvince(final Context context, final OnRequestListener<List<KeyAndValue>> listener) {
        // Answers synchronously on the calling thread when provinces is already set.
        if (provinces != null) {
            listener.onSuccess(provinces);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Loads the file text if no earlier call has; should the file be missing,
                    // jsonString stays null and the parse below fails into onFail.
                    if (jsonString == null) {
                        getJsonString(context);
                    }
                    final List<KeyAndValue> list = new ArrayList<>();
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        JSONObject root = new JSONObject(jsonString);
                        JSONArray provinceArr = root.getJSONArray("province");
                        for (int i = 0; i < provinceArr.length(); i++) {
                            JSONObject province = provinceArr.getJSONObject(i);
                            KeyAndValue keyAndValue = new KeyAndValue();
                            keyAndValue.setK(province.getString("k"));
                            keyAndValue.setV(province.getString("v"));
                            list.add(keyAndValue);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(list);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(new ErrorResult());

                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Mirrors getCities one level down: parentCode is a city code looked up under the zone object,
     * and results are cached in allZones.
     */
    public static void getZones(final Context context,final String parentCode, final OnRequestListener<List<KeyAndValue>> listener) {
        if (allZones == null) {
            allZones = new HashMap<>();
        }
        if (allZones.get(parentCode) != null) {
            listener.onSuccess(allZones.get(parentCode));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final List<KeyAndValue> list = new ArrayList<>();
                    try {
                        JSONObject root = new JSONObject(getJsonString(context));
                        JSONObject zoneObject = root.getJSONObject("zone");
                        // A city with no zone entry throws here and is reported through onFail
                        // without being cached.
                        JSONArray zoneArray = zoneObject.getJSONArray(parentCode);
                        for (int i = 0; i < zoneArray.length(); i++) {
                            JSONObject zone = zoneArray.getJSONObject(i);
                            KeyAndValue keyAndValue = new KeyAndValue();
                            keyAndValue.setK(zone.getString("k"));
                            keyAndValue.setV(zone.getString("v"));
                            list.add(keyAndValue);
                        }
                        allZones.put(parentCode, list);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(allZones.get(parentCode));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(new ErrorResult());
                                LogUtils.e("获取区域信息失败");
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
