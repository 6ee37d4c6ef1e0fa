/*
 * Static helpers that format numbers, seconds and phone digits as display text, shrink a bitmap by
 * re-encoding it as JPEG, make random ids, and cut an English sentence into word and punctuation
 * tokens. The methods share no state and can be called in any order.
 */
package com.zendabex.student.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * The exact binary value of d is rounded half-up, and printing it as a double drops trailing
     * zeros. So 1.5 gives "1.5", and 2.675, whose double is slightly below 2.675, gives "2.67".
     */
    public static String formatDouble2(double d) {
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
    }

    public static String formatDouble1(double d) {
        return new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
    }


    /**
     * Puts spaces after the third and seventh characters, so "12345678901" becomes "123 4567
     * 8901". Input of fewer than seven characters throws StringIndexOutOfBoundsException.
     */
    public static String addSpaceForPhoneNum(String phoneNum) {
        String s1 = phoneNum.substring(0, 3);
        String s2 = phoneNum.substring(3, 7);
        String s3 = phoneNum.substring(7);
        return s1 + " " + s2 + " " + s3;
    }

    /**
     * Returns null for null. Otherwise it decodes the last JPEG encoding, which stops shrinking
     * once length / 1024 is at most 100, that is, under 103424 bytes.
     */
    public static Bitmap compressImage(Bitmap bitmap) {

        if (bitmap == null) {
            return bitmap;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Qualities tried are 100, 100 again, then 90 down to 10, because options drops after each
        // encode. At 0 the loop ends and the quality-10 bytes are used whatever their size.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();//控制重置到0
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//逐次减10
            if (options <= 0) {
                break;
            }
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Above 9999 the count is divided by ten thousand, rounded half-up to one place and suffixed
     * with "w". MessageFormat prints the BigDecimal with the locale's number format, so 12345
     * gives "1.2w" and 10000 gives "1w". Other values, negatives included, print as plain
     * integers.
     */
    public static String formatLargeNumber(int num) {
        String res;
        if (num > 9999) {
            BigDecimal bigDecimal = new BigDecimal(num);
            BigDecimal yi = bigDecimal.movePointLeft(4);
            BigDecimal bi = yi.setScale(1, BigDecimal.ROUND_HALF_UP);
            res = MessageFormat.format("{0}w", bi);
        } else {
            DecimalFormat df = new DecimalFormat("#");
            res = MessageFormat.format("{0}", df.format(num));
        }

        return res;
    }


    public static final String requestIds = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";

    /**
     * Builds eight characters, each picked uniformly from the 62 in requestIds by a new Random;
     * nothing stops two calls from returning the same id.
     */
    public static String getRequestId() {

        String requestId = "";
        for (int i = 0; i < 8; i++) {

            char c = StringUtils.requestIds.charAt(new Random().nextInt(62));

            requestId += c;
        }
        return requestId;
    }

    /**
     * 时间转换
     *
     * @param second 要转换的时间以秒为单位
     * @return 转换后，ex: 01:02:30
     */
    public static String secondFormat(int second) {

        String res = "";

        // Each field below ten gets a leading zero and hours are not capped: 3725 gives "01:02:05"
        // and 360000 gives "100:00:00".
        if (second >= 3600) {
            int h = second / 3600;
            if (h < 10) {
                res += "0" + h + ":";
            } else {
                res += h + ":";
            }
            second = second % 3600;
        } else {
            res += "00:";
        }

        if (second >= 60) {
            int m = second / 60;
            if (m < 10) {
                res += "0" + m + ":";
            } else {
                res += m + ":";
            }
            second = second % 60;
        } else {
            res += "00:";
        }

        if (second >= 10) {
            res += second;
        } else {
            res += "0" + second;
        }
        return res;
    }

    /**
     * 对英文句子进行分割单词+特殊字符；
     *
     * @param engSentence input；
     * @return output;
     */
    public static List<String> sentenceSplit(String engSentence) {
        Pattern pattern = Pattern.compile("^[a-zA-Z\\-'’]+$");
        List<String> outPut = new ArrayList<>();
        String[] targets = engSentence.split(" ");

        for (int i = 0; i < targets.length; i++) {

            String cell = targets[i];
            // Tokens of one character, and empty tokens left by repeated spaces, are added
            // unchanged. Longer ones are cut, so "Hello, Mr. Smith's" gives "Hello", ",", "Mr.",
            // "Smith's".
            if (cell.length() > 1) {

                String words = "";
                for (int j = 0; j < cell.length(); j++) {

                    if (pattern.matcher(cell.charAt(j) + "").matches()) {

                        words += cell.charAt(j);
                    } else {
                        boolean flag;

                        if (!TextUtils.isEmpty(words)) {
                            flag = true;
                            // A period right after No, Mr, Ms or Mrs joins the word, and flag
                            // keeps the period from also being added on its own.
                            if (("No".equals(words)
                                    || "Mr".equals(words)
                                    || "Ms".equals(words)
                                    || "Mrs".equals(words))
                                    && ".".equals(cell.charAt(j) + "")) {

                                words += cell.charAt(j);
                                flag = false;
                            }
                            outPut.add(words);
                        } else {
                            flag = true;
                        }
                        if (flag) outPut.add(cell.charAt(j) + "");
                        words = "";
                    }
                    // Flushes a word that ends the token, since otherwise only a following
                    // non-word character would emit it.
                    if (j == cell.length() - 1) {
                        if (!TextUtils.isEmpty(words)) {
                            outPut.add(words);
                            words = "";
                        }
                    }


                }
            } else {
                outPut.add(cell);
            }

        }

        return outPut;
    }

}
