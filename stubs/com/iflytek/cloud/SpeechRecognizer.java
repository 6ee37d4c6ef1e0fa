/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): speech recognition
 * (dictation). There is no microphone and no cloud service here. A session recognizes the text a
 * run or test gives: the system property "iflytek.asr_text", or setRecognizedText(...) which only
 * tests call. With neither, the service can't be reached and the listener gets a SpeechError.
 * With a text, the session calls onBeginOfSpeech, ends when the caller stops it (or when the
 * end-of-speech time, vad_eos, has passed), writes the recording (silence) to asr_audio_path,
 * then calls onEndOfSpeech and onResult with the dictation JSON of that text.
 * Callbacks come on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final long DEFAULT_VAD_EOS = 1000;
    private static final long MAX_RECORDING = 60000;

    private static String recognizedText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Session session;

    private SpeechRecognizer() {
    }

    /**
     * onInit always gets 0 (success) here, while the SDK passes a nonzero error code when the
     * engine fails to set up.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Sets the text that the service recognizes in the next sessions; null returns to the system
     * property "iflytek.asr_text". Only tests call it.
     */
    public static void setRecognizedText(String text) {
        recognizedText = text;
    }

    private static String givenText() {
        return recognizedText != null ? recognizedText : System.getProperty("iflytek.asr_text");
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
     * This always returns 0 here, while the SDK returns a nonzero error code when a session can't
     * start.
     */
    public int startListening(RecognizerListener listener) {
        cancel();
        session = new Session(listener, givenText());
        session.begin();
        return 0;
    }

    public void stopListening() {
        if (session != null) {
            session.end();
        }
    }

    public void cancel() {
        if (session != null) {
            handler.removeCallbacks(session.timeout);
            session = null;
        }
    }

    public boolean isListening() {
        return session != null;
    }

    private static String resultJson(String text) {
        StringBuilder words = new StringBuilder();
        int position = 0;
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (words.length() > 0) {
                words.append(',');
            }
            words.append("{\"bg\":").append(position)
                    .append(",\"cw\":[{\"sc\":0.0,\"w\":").append(JSONObject.quote(word)).append("}]}");
            position += 40;
        }
        return "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":" + position + ",\"ws\":[" + words + "]}";
    }

    private class Session {
        final RecognizerListener listener;
        final String text;
        final long startTime = SystemClock.uptimeMillis();
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                end();
            }
        };
        boolean ended;

        Session(RecognizerListener listener, String text) {
            this.listener = listener;
            this.text = text;
        }

        void begin() {
            if (text == null) {
                ended = true;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        session = null;
                        listener.onError(SpeechError.noNetwork());
                    }
                });
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                    listener.onVolumeChanged(0, new byte[0]);
                }
            });
            handler.postDelayed(timeout, AudioFiles.millis(parameters.get("vad_eos"), DEFAULT_VAD_EOS));
        }

        void end() {
            if (ended) {
                return;
            }
            ended = true;
            handler.removeCallbacks(timeout);
            int sampleRate = AudioFiles.sampleRate(parameters.get("sample_rate"));
            AudioFiles.writeWav(parameters.get("asr_audio_path"),
                    AudioFiles.silence(Math.min(MAX_RECORDING, SystemClock.uptimeMillis() - startTime), sampleRate), sampleRate);
            final String json = resultJson(text);
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                }
            });
            deliver(new Runnable() {
                @Override
                public void run() {
                    session = null;
                    listener.onResult(new RecognizerResult(json), true);
                }
            });
        }

        void deliver(final Runnable callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (session == Session.this) {
                        callback.run();
                    }
                }
            });
        }
    }
}
