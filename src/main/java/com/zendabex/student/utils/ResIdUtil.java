/*
 * Looks up a mipmap resource id by name in the app's own package through Resources.getIdentifier.
 */
package com.zendabex.student.utils;

import android.content.Context;

public class ResIdUtil {

    /**
     * 按名称取 mipmap 资源 id，不存在返回 0
     */
    public static int getMipmapResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
