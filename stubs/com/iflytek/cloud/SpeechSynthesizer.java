/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): speech synthesis (TTS).
 * There is no voice service here: a text "spoken" is silence lasting as long as the text would
 * take to read (300 ms plus 60 ms a character), written as WAV to tts_audio_path
 * (startSpeaking) or to the given path (synthesizeToUri). The listener gets the calls in the
 * service's order: onSpeakBegin, onBufferProgress, onSpeakProgress, onCompleted(null);
 * synthesizeToUri: onBufferProgress(100, ...) then onCompleted(null). stopSpeaking ends a text
 * without further calls. Callbacks come on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Object speaking;

    private SpeechSynthesizer() {
    }

    /**
     * onInit always gets 0 (success) here, while the SDK passes a nonzero error code when the
     * engine fails to set up.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * This always returns 0 here, while the SDK returns a nonzero error code when synthesis can't
     * start.
     */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        final Object token = new Object();
        speaking = token;
        final int length = text.length();
        long duration = duration(text);
        writeSilence(parameters.get("tts_audio_path"), duration);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (speaking == token) {
                    listener.onSpeakBegin();
                    listener.onBufferProgress(100, 0, length, null);
                    listener.onSpeakProgress(0, 0, 0);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speaking == token) {
                    speaking = null;
                    listener.onSpeakProgress(100, 0, length);
                    listener.onCompleted(null);
                }
            }
        }, duration);
        return 0;
    }

    public int synthesizeToUri(String text, String uri, final SynthesizerListener listener) {
        final int length = text.length();
        writeSilence(uri, duration(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferProgress(100, 0, length, null);
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        speaking = null;
    }

    public boolean isSpeaking() {
        return speaking != null;
    }

    private static long duration(String text) {
        return 300 + 60L * text.length();
    }

    private void writeSilence(String path, long duration) {
        int sampleRate = AudioFiles.sampleRate(parameters.get("sample_rate"));
        AudioFiles.writeWav(path, AudioFiles.silence(duration, sampleRate), sampleRate);
    }
}
