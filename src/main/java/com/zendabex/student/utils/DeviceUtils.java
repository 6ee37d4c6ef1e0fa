/*
 * Returns ANDROID_ID when the system gives one; otherwise it returns a random id that is stored
 * once in the common_config file and reused on later calls.
 */
package com.zendabex.student.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        ConfigFileUtils config = ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/common_config");
        String uuid = config.getString("deviceUuid", "");
        if (TextUtils.isEmpty(uuid)) {
            // A UUID with the hyphens removed, which leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // Committed at once so that later calls, including calls in a new process, read the
            // same value.
            config.edit().putString("deviceUuid", uuid).commit();
        }
        return uuid;
    }
}
