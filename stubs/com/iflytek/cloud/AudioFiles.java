/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): writes the audio of a
 * session to the path the caller set (ise_audio_path / asr_audio_path / tts_audio_path) as a
 * 16-bit mono WAV file. Without a microphone or a voice the audio is silence.
 */
package com.iflytek.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class AudioFiles {

    static final int DEFAULT_SAMPLE_RATE = 16000;

    static int sampleRate(String value) {
        return value == null ? DEFAULT_SAMPLE_RATE : Integer.parseInt(value.trim());
    }

    static long millis(String value, long defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        return (long) Double.parseDouble(value.trim());
    }

    /**
     * The length is 2 bytes per 16-bit sample, so 1000 ms at 16000 Hz gives 32000 zero bytes,
     * where the SDK would save the recorded or synthesized sound.
     */
    static byte[] silence(long millis, int sampleRate) {
        return new byte[(int) (sampleRate * millis / 1000) * 2];
    }

    static void writeWav(String path, byte[] pcm, int sampleRate) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header(pcm.length, sampleRate));
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] header(int dataLength, int sampleRate) {
        int byteRate = sampleRate * 2;
        byte[] header = new byte[44];
        ascii(header, 0, "RIFF");
        int32(header, 4, 36 + dataLength);
        ascii(header, 8, "WAVE");
        ascii(header, 12, "fmt ");
        int32(header, 16, 16);
        int16(header, 20, 1);
        int16(header, 22, 1);
        int32(header, 24, sampleRate);
        int32(header, 28, byteRate);
        int16(header, 32, 2);
        int16(header, 34, 16);
        ascii(header, 36, "data");
        int32(header, 40, dataLength);
        return header;
    }

    private static void ascii(byte[] buffer, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            buffer[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void int32(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void int16(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
    }
}
