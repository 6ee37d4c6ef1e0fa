/*
 * Gets one device location fix through the Baidu location SDK, uploads province, city, district
 * and coordinates to the server, and records per user in a local "location" config file that the
 * upload succeeded. setLocation builds and starts the client, and its callback stops the client
 * after a usable fix and posts the data. The success callback writes the flag that isLocationed
 * later reads back under the current userId. A stored "locationPersimmion" flag in the same file
 * makes the callback stop the client without uploading.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

    /**
     * Sets high-accuracy mode with GPS, asks for addresses so the callback gets province and city,
     * uses bd09ll coordinates, and uses a 1000 ms scan span so the listener fires repeatedly until
     * it stops the client.
     */
    private static void initOptions(LocationClient mLocationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
        LocationClientOption locationOption = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(locationOption);
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setOpenGps(true);//可选，设置是否使用gps
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//可选，定位SDK内部是一个Service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息
        option.setWifiCacheTimeOut(5 * 60 * 1000);//可选，设置WiFi缓存的有效期，单位ms
        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    /**
     * Reads the userId from the "config" file and returns the boolean stored under that id in the
     * "location" file, false when absent; only the upload callback in setLocation writes true
     * there.
     */
    public static boolean isLocationed(Context context) {
        LogUtils.e("isLocationed");
        String path = Constants.getConfigPath(context) + "/location";
        ConfigFileUtils sp = ConfigFileUtils.getInstance(context, path);
        String path1 = Constants.getConfigPath(context) + "/config";
        ConfigFileUtils configFileUtils = ConfigFileUtils.getInstance(context, path1);
        String userId = configFileUtils.getString("userId", "");
        Boolean isLocationed = sp.getBoolean(userId, false);

        return isLocationed;
    }

    /**
     * Starts an asynchronous fix and returns at once, with the result arriving on the registered
     * listener. Each call builds a new LocationClient, so calling again while an earlier client is
     * still searching runs two clients.
     */
    public static void setLocation(final Context context) {
        LogUtils.e("setLocation");
        //声明LocationClient类
        final LocationClient mLocationClient = new LocationClient(context.getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Fetched again on every callback; it is final so the nested HTTP callback can
                // write the success flag into it.
                final ConfigFileUtils sp = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context)
                        + "/location");
                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();
                float radius = bdLocation.getRadius();
                int errorCode = bdLocation.getLocType();
                String addr = bdLocation.getAddrStr();

                String country = bdLocation.getCountry();
                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String district = bdLocation.getDistrict();
                String street = bdLocation.getStreet();
                // Checked before the fix is inspected, so a stored true ends the session without
                // uploading even when the fix is good.
                if (sp.getBoolean("locationPersimmion", false)) {
                    mLocationClient.stop();
                    return;
                }
                // Only these three location type codes count as a usable fix; for any other code
                // the client keeps running and the 1000 ms scan span delivers another callback.
                if (errorCode == 161 || errorCode == 66 || errorCode == 61) {
                    mLocationClient.stop();
                    LogUtils.e("经度:" + longitude + "      纬度:" + latitude);
                    LogUtils.e("详细地址信息:" + addr);
                    LogUtils.e("国家:" + country);
                    LogUtils.e("省:" + province);
                    LogUtils.e("市:" + city);
                    LogUtils.e("区:" + district);
                    LogUtils.e("街道:" + street);

                    // Request body holds "province", "city", "region" (the district) and "latLon"
                    // as [latitude, longitude], with both coordinates sent as strings, e.g. 31.2
                    // becomes "31.2".
                    JSONObject object = new JSONObject();
                    try {
                        object.put("province", province);
                        object.put("city", city);
                        object.put("region", district);

                        JSONArray array = new JSONArray();
                        array.put("" + latitude);
                        array.put("" + longitude);
                        object.put("latLon", array);


                        // The upload runs once per usable fix, because the client was stopped just
                        // above and no further callbacks follow.
                        MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v1/users/location", object
                                        .toString(),
                                new OnRequestListener<String>() {
                                    // Marks this user as located by writing true under the userId
                                    // currently stored in the config file, the key isLocationed
                                    // reads; a failed upload writes nothing, so isLocationed stays
                                    // false and a later setLocation can try again.
                                    @Override
                                    public void onSuccess(String s) {
                                        LogUtils.e("上传定位信息返回:" + s);
                                        ConfigFileUtils config = ConfigFileUtils.getInstance(context, Constants
                                                .getConfigPath(context) + "/config");
                                        sp.edit().putBoolean(config.getString("userId", ""), true).commit();
                                    }

                                    @Override
                                    public void onFail(ErrorResult errorResult) {

                                    }
                                });
                    } catch (JSONException e) {
                        // A JSON error skips the upload; the client is already stopped at this
                        // point.
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        initOptions(mLocationClient);
        mLocationClient.start();
    }
}
