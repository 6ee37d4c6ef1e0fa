/*
 * Turns a raw pronunciation result into the app's own score, using rules read from a JSON rule
 * file. fix scales the engine's total and each word's score to 0–100 and counts words as gray
 * (score 0), red (under 60) or blue (60 and up). It then tries each rule in turn, and the first
 * rule whose ratio and score conditions all hold replaces the score. The rule file is read through
 * getJsonString, preferring a cached file over the bundled asset. Both the JSON text and the
 * parsed rules are kept in static fields after loading.
 */
package com.zendabex.student.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.resultxmlparse.entity.Word;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容:评分工具类
 */

public class KHScoreUtils {

    private static final String TAG = "KHScoreUtils";

    /**
     * Holds the engine's own score, scaled to 0–100 before any rule is applied, and the optType of
     * the rule that matched, or an empty string.
     */
    public static class KHScoreBean implements Serializable {
        /**
         * 讯飞评分
         */
        private int iFlyScore;
        /**
         * 评分类型
         */
        private String optType;

        public String getOptType() {
            return optType;
        }

        public int getiFlyScore() {
            return iFlyScore;
        }

        public void setOptType(String optType) {
            this.optType = optType;
        }

        public void setiFlyScore(int iFlyScore) {
            this.iFlyScore = iFlyScore;
        }

    }

    /**
     * One scoring rule. gray, red, blue and iFlyScore are condition strings read by
     * evalStringLogic, such as ">0.5" or "[0.2,0.5]"; an empty one always passes. khScore is the
     * score that replaces the original when every condition holds.
     */
    public class ScoreOption {
        private String       optType;
        //1.>0.5  2.[0.2,0.5]
        private String       gray;
        private String       red;
        private String       blue;
        //1.=80  2.>60
        private String       iFlyScore;
        private int          khScore;

        public void setBlue(String blue) {
            this.blue = blue;
        }

        public void setGray(String gray) {
            this.gray = gray;
        }

        public void setKhScore(int khScore) {
            this.khScore = khScore;
        }

        public void setOptType(String optType) {
            this.optType = optType;
        }

        public void setRed(String red) {
            this.red = red;
        }

        public void setiFlyScore(String iFlyScore) {
            this.iFlyScore = iFlyScore;
        }

        public String getBlue() {
            return blue;
        }

        public String getGray() {
            return gray;
        }

        public int getKhScore() {
            return khScore;
        }

        public String getOptType() {
            return optType;
        }

        public String getRed() {
            return red;
        }

        public String getiFlyScore() {
            return iFlyScore;
        }

        @Override
        public String toString() {
            return "ScoreOption{" +
                    "optType='" + optType + '\'' +
                    ", gray='" + gray + '\'' +
                    ", red='" + red + '\'' +
                    ", blue='" + blue + '\'' +
                    ", iFlyScore='" + iFlyScore + '\'' +
                    ", khScore=" + khScore +
                    '}';
        }
    }

    /**
     * check keeps the last value read by getCheck; scoreOptions and jsonString are caches filled
     * on first successful load and kept for the life of the process.
     */
    private static String         check        = "";
    private static List<ScoreOption> scoreOptions = null;
    private static String         jsonString;

    /**
     * 评分计分
     */
    public static KHScoreBean fix(Context context, Result result) {
        // Changes result.total_score in place to the final score divided by 20, while the returned
        // bean keeps the scaled score from before any rule was applied.
        KHScoreBean khScoreBean = new KHScoreBean();
        // Casting truncates: a total_score of 4.31 gives 86.2, which becomes 86.
        int iFlyScore = (int) (result.total_score * 20);
        khScoreBean.setiFlyScore(iFlyScore);
        int grayCount = 0, blueCount = 0, redCount = 0;
        int hasPronunciation = 0;
        for (int i = 0; i < result.sentences.size(); i++) {
            List<Word> words = result.sentences.get(i).words;
            // The denominator is the sum of word_count over the sentences, taken as given, not the
            // number of words counted in the loop below.
            hasPronunciation += result.sentences.get(i).word_count;
            for (int j = 0; j < words.size(); j++) {
                String content = words.get(j).content.toLowerCase();
                // Silence and filler tokens ("sil", "silv", "fil") are skipped, so they count
                // toward no color.
                if (content.equals("sil") || content.equals("silv") || content.equals("fil")) continue;
                int score = (int) (words.get(j).total_score * 20);
                // For example, word scores 0, 2.5 and 3.5 scale to 0, 50 and 70, which count as
                // gray, red and blue.
                if (score == 0) {
                    grayCount++;
                } else if (score < 60) {
                    redCount++;
                } else {
                    blueCount++;
                }
            }
        }
        // This is float division, so a word_count total of 0 gives NaN or Infinity instead of
        // throwing an exception.
        float grayRatio = grayCount * 1f / hasPronunciation;
        float redRatio = redCount * 1f / hasPronunciation;
        float blueRatio = blueCount * 1f / hasPronunciation;
        List<ScoreOption> scoreOptions = getScoreOptions(context);
        String optType = "";
        // The rules are tried in file order and the first one that matches wins. With no match,
        // iFlyScore stays unchanged and optType stays empty.
        if (scoreOptions != null && scoreOptions.size() > 0) {
            for (ScoreOption scoreOption : scoreOptions) {
                if (!evalStringLogic(grayRatio, scoreOption.getGray())) continue;
                if (!evalStringLogic(redRatio, scoreOption.getRed())) continue;
                if (!evalStringLogic(blueRatio, scoreOption.getBlue())) continue;
                if (!evalStringLogic(iFlyScore, scoreOption.getiFlyScore())) continue;
                // A matching rule with khScore 90 makes result.total_score 4.5 below.
                iFlyScore = scoreOption.getKhScore();
                optType = scoreOption.getOptType();
                break;
            }
            LogUtils.e(TAG, MessageFormat.format("讯飞总评分：{0}，示例评分总分：{1}，{2} 总词数：{3}，灰色词({4},{5})，红色词({6},{7})，蓝色词({8},{9})", khScoreBean.getiFlyScore(), iFlyScore, optType, hasPronunciation, grayCount, grayRatio, redCount, redRatio, blueCount, blueRatio));
        }
        // With no matching rule this still writes the truncated value back, so 4.31 becomes 4.3.
        result.total_score = iFlyScore / 20f;
        khScoreBean.setOptType(optType);
        return khScoreBean;
    }

    /**
     * Checks a value against a rule string. ">=" and "<=" are tested before ">" and "<", so
     * ">=0.5" has a two-character operator removed rather than one. Brackets set whether each end
     * is included: "[0.2,0.5]" includes both ends and "[0.2,0.5)" includes only the lower one.
     */
    private static boolean evalStringLogic(float ratio, String logic) {
        if (TextUtils.isEmpty(logic)) return true;
        if (logic.contains(">=")) {
            return ratio >= Float.valueOf(logic.substring(2));
        }
        if (logic.contains("<=")) {
            return ratio <= Float.valueOf(logic.substring(2));
        }
        if (logic.contains(">")) {
            return ratio > Float.valueOf(logic.substring(1));
        }
        if (logic.contains("<")) {
            return ratio < Float.valueOf(logic.substring(1));
        }
        if (logic.contains("=")) {
            return ratio == Float.valueOf(logic.substring(1));
        }
        // The bounds are taken by cutting off the first and last characters and splitting on a
        // comma, so "(0.2,0.5]" gives 0.2 and 0.5.
        if (logic.startsWith("[")) {
            String[] section = logic.substring(1, logic.length() - 1).split(",");
            if (logic.endsWith("]")) {
                return ratio >= Float.valueOf(section[0]) && ratio <= Float.valueOf(section[1]);
            } else {
                return ratio >= Float.valueOf(section[0]) && ratio < Float.valueOf(section[1]);
            }
        }
        if (logic.startsWith("(")) {
            String[] section = logic.substring(1, logic.length() - 1).split(",");
            if (logic.endsWith(")")) {
                return ratio > Float.valueOf(section[0]) && ratio < Float.valueOf(section[1]);
            } else {
                return ratio > Float.valueOf(section[0]) && ratio <= Float.valueOf(section[1]);
            }
        }
        // A string in any other form fails the condition, so that rule can never match.
        return false;
    }


    /**
     * 获取鉴权
     */
    public static void getCheck(final Context context, final OnRequestListener<String> listener) {
        // Reads the check value on a background thread and always replies on the main thread. A
        // parse failure is reported through onSuccess with "" instead of through onFail.
        new Thread() {
            @Override
            public void run() {
                try {
                    check = new JSONObject(getJsonString(context)).getString("check");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(check);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess("");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 获取评分规则
     */
    private static List<ScoreOption> getScoreOptions(Context context) {
        // Once the rules parse, later calls reuse them. If parsing fails the field stays null, and
        // fix skips rule matching while each call tries to load again.
        if (scoreOptions != null) return scoreOptions;
        try {
            String json = new JSONObject(getJsonString(context)).getString("score_opt");
            scoreOptions = GsonUtils.fromJsonArray(json, ScoreOption.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scoreOptions;
    }

    private static String getJsonString(Context context) {
        // Prefers khscorerule.json in the JSON cache directory and falls back to the bundled asset
        // of the same name. Only text read from the cache file is stored in jsonString, so the
        // asset is read again on every call.
        if (jsonString != null) return jsonString;
        String state = "";
        File file = new File(Constants.getJsonCacheDirPath(context), "khscorerule.json");
        InputStream inputStream = null;
        try {
            if (!file.exists()) {
                AssetManager asset = context.getAssets();
                return FileUtils.inputStreamToString(asset.open("khscorerule.json"));
            } else {
                inputStream = new FileInputStream(file);
                byte[] temp = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int len;
                // 只写入实际读到的字节，最后统一按 utf-8 解码
                while ((len = inputStream.read(temp)) != -1) {
                    out.write(temp, 0, len);
                }
                // The bytes are collected first and decoded once at the end, so a multi-byte UTF-8
                // character split across two 1024-byte reads is still decoded correctly.
                jsonString = out.toString("utf-8");
                LogUtils.e(TAG, jsonString);
                state = jsonString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns "" when reading the cache file fails, so the callers' new JSONObject("") throws
        // JSONException and they take their error paths.
        return state;
    }
}
