/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): speech evaluation (ISE).
 * There is no microphone and no cloud service here. A session answers with the score a run or
 * test gives: the system property "iflytek.score" (0-100), or setScore(...) which only tests
 * call. With neither, the service can't be reached and the listener gets a SpeechError.
 * With a score, the session calls onBeginOfSpeech, ends when the caller stops it (or when the
 * end-of-speech time, vad_eos / speech_timeout, has passed while listening to the microphone),
 * writes the recording (silence, or the audio the caller wrote) to ise_audio_path, then calls
 * onEndOfSpeech and onResult with the ISE result XML for the evaluated text.
 * Callbacks come on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {

    private static final long DEFAULT_VAD_EOS = 1800;
    private static final long MAX_RECORDING = 60000;

    private static Float score;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Session session;

    private SpeechEvaluator() {
    }

    /**
     * onInit always gets 0 (success) here, while the SDK passes a nonzero error code when the
     * engine fails to set up.
     */
    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return evaluator;
    }

    /**
     * Sets the score (0-100) that the service gives to the next evaluations; null returns to the
     * system property "iflytek.score". Only tests call it.
     */
    public static void setScore(Float value) {
        score = value;
    }

    private static Float givenScore() {
        if (score != null) {
            return score;
        }
        String value = System.getProperty("iflytek.score");
        return value == null || value.trim().isEmpty() ? null : Float.valueOf(value.trim());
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
    public int startEvaluating(String text, String grammar, EvaluatorListener listener) {
        cancel();
        session = new Session(text, listener, givenScore());
        session.begin();
        return 0;
    }

    public boolean writeAudio(byte[] data, int offset, int length) {
        if (session == null) {
            return false;
        }
        session.audio.write(data, offset, length);
        return true;
    }

    public void stopEvaluating() {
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

    public boolean isEvaluating() {
        return session != null;
    }

    private class Session {
        final String text;
        final EvaluatorListener listener;
        final Float score;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final long startTime = SystemClock.uptimeMillis();
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                end();
            }
        };
        boolean ended;

        Session(String text, EvaluatorListener listener, Float score) {
            this.text = text;
            this.listener = listener;
            this.score = score;
        }

        void begin() {
            if (score == null) {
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
            if (!"-1".equals(parameters.get("audio_source"))) {
                long limit = AudioFiles.millis(parameters.get("vad_eos"), DEFAULT_VAD_EOS);
                long speechTimeout = AudioFiles.millis(parameters.get("speech_timeout"), -1);
                if (speechTimeout > 0 && speechTimeout < limit) {
                    limit = speechTimeout;
                }
                handler.postDelayed(timeout, limit);
            }
        }

        void end() {
            if (ended) {
                return;
            }
            ended = true;
            handler.removeCallbacks(timeout);
            int sampleRate = AudioFiles.sampleRate(parameters.get("sample_rate"));
            byte[] pcm = audio.size() > 0 ? audio.toByteArray()
                    : AudioFiles.silence(Math.min(MAX_RECORDING, SystemClock.uptimeMillis() - startTime), sampleRate);
            AudioFiles.writeWav(parameters.get("ise_audio_path"), pcm, sampleRate);
            final String xml = IseResultXml.build(parameters.get("category"), parameters.get("language"), text, score);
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
                    listener.onResult(new EvaluatorResult(xml), true);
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
