/*
 * Decides whether the installed versionName is older than a given dotted version string by
 * comparing the two numerically, segment by segment. Missing trailing segments count as zero, and
 * empty input or any parse failure gives false.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.text.TextUtils;

public class VersionCheckUtils {

    /**
     * Segments are compared as integers, not as text: "1.10" against "1.9" gives a difference of 1
     * in the second segment and returns 1.
     */
    private static int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int diff = 0;
        int i = 0;
        for (int length = Math.min(version1Array.length, version2Array.length); i < length; ++i) {
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff == 0) {
            for (i = i; i < version1Array.length; ++i) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (i = i; i < version2Array.length; ++i) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }
    
    public static boolean currentVersionIsOld(Context context, String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        try {
            String thisName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Only -1 means older; a non-numeric segment throws NumberFormatException and ends in
            // the catch with false.
            return compareVersion(thisName, version) == -1;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
