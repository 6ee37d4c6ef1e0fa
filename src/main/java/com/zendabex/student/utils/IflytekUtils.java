/*
 * Builds and drives the speech SDK's objects for pronunciation scoring, recognition and
 * text-to-speech, and uploads SDK logs when a speech error is reported. Evaluators and recognizers
 * are created fresh and configured per call, while every synthesis method shares one static
 * synthesizer that is created lazily by getSynthesizer. Because that instance is shared,
 * parameters set by one method stay in force for the next unless that method sets them again. For
 * example, getSpeechFile sets neither language nor text_encoding, so it runs with whatever the
 * last speech or speechCN call left. Synthesized audio is saved under the speech directory, named
 * by the MD5 of the text.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.umeng.umcrash.UMCrash;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容:科大讯飞工具类
 */

public class IflytekUtils {

    /**
     * Shared synthesizer used by every synthesis method; it stays null until getSynthesizer runs,
     * and each setParameter call changes it for all later callers.
     */
    public static SpeechSynthesizer speechSynthesizer;
    public static final int maxLength = 1000;

    /**
     * Returns a new, unshared evaluator with its parameters set, so the caller is the one who
     * starts it. timeOut is passed on as a decimal string, and resultLevel chooses between plain
     * and complete output.
     */
    public static SpeechEvaluator getEvaluator(Context context, int lang, int type, int timeOut, int resultLevel, String wavName) {
        SpeechEvaluator evaluator = SpeechEvaluator.createEvaluator(context, null);
        evaluator.setParameter("params", null);
        evaluator.setParameter("sub", "ise");
        // Only lang 1 chooses Chinese; 0, 2 or any other value falls through to English.
        if (lang == 1) {
            evaluator.setParameter("language", "zh_cn");
            evaluator.setParameter("ent", "cn_vip");
        } else {
            evaluator.setParameter("language", "en_us");
            evaluator.setParameter("ent", "en_vip");
        }
        evaluator.setParameter("plev", "0");
        // Only types 0 (syllable), 1 (word) and 2 (sentence) set a category; any other value
        // leaves category unset on this evaluator.
        switch (type) {
            case 0:
                // 音节
                evaluator.setParameter("category", "read_syllable");
                break;
            case 1:
                // 词
                evaluator.setParameter("category", "read_word");
                break;
            case 2:
                // 句子
                evaluator.setParameter("category", "read_sentence");
                break;
        }
        evaluator.setParameter("text_encoding", "utf-8");
        // Both silence endpoints are 10000 ms, so a pause of under ten seconds before or during
        // speech does not end the session.
        evaluator.setParameter("vad_bos", "10000");
        evaluator.setParameter("vad_eos", "10000");
        evaluator.setParameter("speech_timeout", timeOut + "");
        evaluator.setParameter("audio_format", "wav");
        evaluator.setParameter("audio_source", "1");
        // A null or empty wavName means no recording path is set; otherwise the audio goes to the
        // PCM directory as wavName plus ".wav", so "q1" becomes <pcm dir>/q1.wav.
        if (!TextUtils.isEmpty(wavName)) {
            File path = new File(wavName);
            if (path.exists()) {
                path.delete();
            }
            evaluator.setParameter("ise_audio_path", Constants.getPcmPath(context) + "/" + wavName + ".wav");
        }
        // 0 requests plain results; any other value, including negatives, requests complete ones.
        if (resultLevel == 0) {
            evaluator.setParameter("result_level", "plain");
        } else {
            evaluator.setParameter("result_level", "complete");
        }
        return evaluator;
    }

    /**
     * 获取在线语音文件
     */
    public static void getSpeechFile(final Context context, String text, OnRequestListener onRequestListener) {
        getSpeechFile(context, text, true, onRequestListener);
    }

    /**
     * 获取在线语音文件
     *
     * @param male 是否是男声
     */
    public static void getSpeechFile(final Context context, String text, boolean male, final OnRequestListener listener) {
        // Creates the shared synthesizer on first use. Later calls keep earlier language and
        // encoding settings, because only voice_name is set here.
        if (speechSynthesizer == null) {
            getSynthesizer(context);
        }
        if (male) {
            // 男生
            speechSynthesizer.setParameter("voice_name", "x_steve");
        } else {
            // 女生
         speechSynthesizer.setParameter("voice_name", "catherine");
        }
        // The MD5 of the text names the file, so synthesizing the same text again writes to the
        // same path.
        final String path = Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav";
        int code = speechSynthesizer.synthesizeToUri(text, path, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // A null error means synthesis finished normally; success is reported from
                // onBufferProgress instead of from here.
                if (speechError != null) {
                    listener.onFail(null);
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {
                // Buffer progress 100 is taken as the point where the whole file has been
                // synthesized, and the listener gets null as its result.
                if (i == 100) {
                    listener.onSuccess(null);
                    LogUtils.e("语音文件:" + FileUtils.exists(path));
                }
            }
        });
        // A nonzero return code means synthesis did not start; the user sees a toast and the
        // listener gets onFail, and no callbacks follow.
        if (code != 0) {
            ToastUtils.show(context, "语音合成失败,请稍后再试");
            listener.onFail(null);
        }
    }

    /**
     * Creates the shared instance only once, but applies the default settings (cloud engine, speed
     * 50, pitch 50, volume 100, wav, x_steve) on every call. Calling it again therefore also
     * resets the voice that earlier calls chose.
     */
    public static SpeechSynthesizer getSynthesizer(Context context) {
        if (speechSynthesizer == null) {
            // The application context is used so that the static instance does not hold on to the
            // caller's Activity.
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), null);
        }
        speechSynthesizer.setParameter("params", null);
        speechSynthesizer.setParameter("engine_type", "cloud");
        // 设置合成语速
        speechSynthesizer.setParameter("speed", "50");
        // 设置合成音调
        speechSynthesizer.setParameter("pitch", "50");
        // 设置合成音量
        speechSynthesizer.setParameter("volume", "100");
        speechSynthesizer.setParameter("audio_format", "wav");
        speechSynthesizer.setParameter("voice_name", "x_steve");
        return speechSynthesizer;
    }

    /**
     * 获取听写
     *
     * @param context 上下文
     * @return 听写对象
     */
    public static SpeechRecognizer getSpeechRecognizer(Context context) {
        // Builds a new English cloud recognizer that returns JSON. Recording ends after 4000 ms of
        // silence before speech or 1000 ms of silence after it.
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, null);
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("language", "en_us");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "0");

        // 设置音频保存格式
        recognizer.setParameter("audio_format", "wav");
        return recognizer;
    }

    /**
     * Plays English text with the x_steve voice and also saves the audio to the MD5-named file.
     * Begin, progress, completion and buffer events are passed to listener, which may be null.
     */
    public static void speech(Context context, final String text, final SynthesizerListener listener) {
        if (speechSynthesizer == null) {
            getSynthesizer(context);
        }
        // Stops any playback in progress before the parameters change and the new text starts.
        speechSynthesizer.stopSpeaking();
        // Sets the save path before startSpeaking, since the path in force when speaking starts
        // decides where this text's audio is written.
        speechSynthesizer.setParameter("tts_audio_path", Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
        speechSynthesizer.setParameter("text_encoding", "utf-8");
        speechSynthesizer.setParameter("voice_name", "x_steve");
        speechSynthesizer.setParameter("language", "en_us");
        speechSynthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                if (listener != null) listener.onSpeakBegin();
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {
                if (listener != null) listener.onSpeakProgress(i, i1, i2);
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                if (listener != null) listener.onCompleted(speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {
                if (listener != null) listener.onBufferProgress(i, i1, i2, s);
            }
        });
    }

    /**
     * @param female 为 true 时使用 catherine 发音人，否则使用 x_steve
     */
    public static void speech(Context context, final String text, final boolean female, final SynthesizerListener listener) {
        if (speechSynthesizer == null) {
            getSynthesizer(context);
        }
        // Unlike the three-argument overload, this one does not stop current playback first. It
        // resets text_encoding to utf-8 and chooses catherine or x_steve, both with en_us.
        speechSynthesizer.setParameter("tts_audio_path", Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
        speechSynthesizer.setParameter("text_encoding", "utf-8");
        if (female) {
           speechSynthesizer.setParameter("voice_name", "catherine");
           speechSynthesizer.setParameter("language", "en_us");
        } else {
            speechSynthesizer.setParameter("voice_name", "x_steve");
            speechSynthesizer.setParameter("language", "en_us");
        }
        // Only onSpeakBegin and onCompleted reach the caller's listener; progress and buffer
        // events are dropped.
        speechSynthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                if (listener != null) listener.onSpeakBegin();
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                if (listener != null) listener.onCompleted(speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });
    }

    /**
     * Speaks Chinese text with the xiaofeng voice and saves it to the MD5-named file. These
     * settings stay on the shared synthesizer until another method sets them again.
     */
    public static void speechCN(Context context, String text, final SynthesizerListener listener) {
        if (speechSynthesizer == null) {
            getSynthesizer(context);
        }
        speechSynthesizer.setParameter("tts_audio_path", Constants.getSpeechPath(context) + "/" + MD5Utils.getMD5(text) + ".wav");
        speechSynthesizer.setParameter("voice_name", "xiaofeng");
        speechSynthesizer.setParameter("language", "zh_cn");
        // Encoding is set to gb2312 here, while the English methods use utf-8; each sets its own
        // value because the setting persists.
        speechSynthesizer.setParameter("text_encoding", "gb2312");
        speechSynthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                // The listener is called without a null check, so speechCN needs a non-null
                // listener.
                listener.onSpeakBegin();
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                listener.onCompleted(speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });
    }

    /**
     * Does nothing if no synthesizer has been created or nothing is playing.
     */
    public static void stop() {
        if (speechSynthesizer != null) {
            if (speechSynthesizer.isSpeaking()) {
                speechSynthesizer.stopSpeaking();
            }
        }
    }

    /**
     * Returns false before the shared synthesizer exists.
     */
    public static boolean isSpeaking() {
        return speechSynthesizer != null && speechSynthesizer.isSpeaking();
    }

    /**
     * 错误上传
     */
    public static void uploadError(final Context context, final String currentPage, final String ISE_CATEGORY, final SpeechError speechError) {
        // Runs on its own thread because zipping and the start of the upload happen in run(). The
        // steps are: zip the log directory, upload the zip, then post a report that holds the
        // zip's URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String absolutePath = StorageFileManager.getInstance().getExternalStorageDir(context, "log").getAbsolutePath();
                // Packs the msc folder under the external log directory into msc.zip; if no zip
                // exists afterwards, nothing is uploaded and the thread just ends.
                FileUtils.zip(absolutePath + "/msc", absolutePath + "/msc.zip");
                final File file = new File(absolutePath + "/msc.zip");
                if (!file.exists()) return;
                MyHttpUtils.uploadFile(context, absolutePath + "/msc.zip", "error", false, new OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The zip is deleted as soon as the upload succeeds, before the response
                        // is parsed, so a parse failure does not keep it.
                        file.delete();
                        try {
                            // Expects a response shaped like {"result":{"url":...}}; any other
                            // shape throws JSONException, and the report below is never sent.
                            String url = new JSONObject(result).getJSONObject("result").getString("url");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "iFlyTekError");
                            jsonObject.put("deviceModel", Build.MODEL);
                            jsonObject.put("system", "android");
                            // userId comes from the app's config file and is an empty string when
                            // the key is not set.
                            jsonObject.put("userId", ConfigFileUtils.getInstance(context, Constants.getConfigPath(context) + "/config").getString("userId", ""));
                            try {
                                // If the package lookup fails, the stack trace is printed and
                                // appVersion is left out of the report; the rest of the report is
                                // still sent.
                                jsonObject.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
                            jsonObject.put("currentPage", currentPage);
                            JSONObject content = new JSONObject();
                            content.put("zipUrl", url);
                            // errorCode and errorDescription are added only when a SpeechError was
                            // passed in; a null error still sends the report without them.
                            if (speechError != null) {
                                jsonObject.put("errorCode", speechError.getErrorCode());
                                jsonObject.put("errorDescription", speechError.getErrorDescription());
                            }
                            content.put("ISE_CATEGORY", ISE_CATEGORY);
                            jsonObject.put("content", content);
                            // The same JSON is recorded as a custom crash log before the HTTP
                            // post, so it is logged even if the post later fails.
                            UMCrash.generateCustomLog(jsonObject.toString(), "XfyunError");
                            // The result of the post is only logged; the caller is never told
                            // about success or failure.
                            MyHttpUtils.requestPost(context, false, Constants.BaseUrl + "/v2/upload/mistake", jsonObject.toString(), new OnRequestListener<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtils.e("错误上传成功");
                                }

                                @Override
                                public void onFail(ErrorResult errorResult) {
                                    LogUtils.e("错误上传出错");
                                }
                            });
                        } catch (JSONException e) {
                            // Reached when the upload response lacks result.url or a field cannot
                            // be added; the error is printed and no report is sent.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ErrorResult errorResult) {
                        LogUtils.e("上传讯飞错误zip包出错" + (errorResult == null ? "" : errorResult.getMessage()));
                    }
                });
            }
        }).start();
    }
}
