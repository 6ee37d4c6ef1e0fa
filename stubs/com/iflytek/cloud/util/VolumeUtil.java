/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): the volume (0-30) of a
 * buffer of 16-bit little-endian PCM, computed from its mean power.
 */
package com.iflytek.cloud.util;

public class VolumeUtil {

    public static int computeVolume(byte[] data, int length) {
        int samples = Math.min(length, data.length) / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double db = 10 * Math.log10(sum / samples + 1);
        return Math.min(30, (int) (db / 3));
    }
}
