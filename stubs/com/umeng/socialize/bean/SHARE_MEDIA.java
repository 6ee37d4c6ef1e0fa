/*
 * Stand-in for the Umeng share/sign-in SDK (third-party apps and their services): the platforms
 * the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
