/*
 * Hashes a string with MD5 and renders the digest as uppercase hex, two digits per byte, so the
 * 16-byte digest becomes 32 characters.
 */
package com.zendabex.student.utils;

import java.security.MessageDigest;

public class MD5Utils {
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so adding 256 maps e.g. -1 to 255, which renders as "ff".
            // Values below 16 get a leading zero, so 10 becomes "0a" and, after uppercasing, "0A".
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * Encodes data with the platform default charset; any failure, including null data, is caught
     * and leaves the initial empty result.
     */
    public static String getMD5(String data) {
        String result = "";
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            byte[] bs = md.digest(data.getBytes());
            //把数组每一字节换成16进制连成md5字符串
            result = bytesToHex(bs);
        } catch (Exception e) {
            //错误处理
            e.printStackTrace();
        }
        return result;
    }
}
