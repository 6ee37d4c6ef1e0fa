/*
 * Stand-in for the iFlytek speech SDK (cloud service and microphone): writes the result XML of
 * the ISE (speech evaluation) service for the text that was evaluated, every sentence and word
 * scored with the one score the stand-in was given:
 * <xml_result><read_xxx lan type version><rec_paper><read_xxx ... total_score except_info ...>
 * <sentence ...><word ... dp_message total_score><syll ...><phone .../></syll></word></sentence>
 * English scores are on the service's 0-5 scale (the given 0-100 score divided by 20), Chinese
 * ones on 0-100.
 */
package com.iflytek.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IseResultXml {

    private static final Pattern TOKEN = Pattern.compile("\\p{IsHan}|[A-Za-z0-9]+(?:['\u2019-][A-Za-z0-9]+)*");
    private static final Pattern SENTENCE_END = Pattern.compile("(?<=[.!?;\u3002\uff01\uff1f\uff1b])\\s+|\\r?\\n");
    /** Frames of 10 ms given to each word. */
    private static final int WORD_FRAMES = 40;

    static String build(String category, String language, String text, float score) {
        if (category == null) {
            category = "read_sentence";
        }
        boolean english = language == null || !language.startsWith("zh");
        String value = english
                ? format(Math.min(5.0, score / 20.0 + 0.000005))
                : format(score);
        String content = text == null ? "" : text.replace("\uFEFF", "")
                .replaceFirst("^\\s*\\[(word|content)\\]\\s*", "").trim();

        List<String> sentences = new ArrayList<>();
        for (String part : "read_word".equals(category) || "read_syllable".equals(category)
                ? content.split("\\r?\\n") : SENTENCE_END.split(content)) {
            if (!tokens(part).isEmpty()) {
                sentences.add(part.trim());
            }
        }

        StringBuilder body = new StringBuilder();
        int position = 0;
        int globalIndex = 0;
        for (int s = 0; s < sentences.size(); s++) {
            List<String> words = tokens(sentences.get(s));
            int sentenceBegin = position;
            StringBuilder wordsXml = new StringBuilder();
            for (int w = 0; w < words.size(); w++) {
                String word = words.get(w);
                int begin = position;
                int end = position + WORD_FRAMES;
                // Each word gets one syllable and one phone, both holding the whole word and the
                // word's span, whereas the service splits a word into its real syllables and
                // phonemes with their own timings. The span is a fixed 40 frames, so the third
                // word runs from 80 to 120.
                wordsXml.append("        <word beg_pos=\"").append(begin)
                        .append("\" content=\"").append(escape(word))
                        .append("\" dp_message=\"0\" end_pos=\"").append(end)
                        .append("\" global_index=\"").append(globalIndex++)
                        .append("\" index=\"").append(w)
                        .append("\" total_score=\"").append(value).append("\">\n")
                        .append("          <syll beg_pos=\"").append(begin)
                        .append("\" content=\"").append(escape(word))
                        .append("\" end_pos=\"").append(end)
                        .append("\" serr_msg=\"0\" syll_accent=\"0\" syll_score=\"").append(value).append("\">\n")
                        .append("            <phone beg_pos=\"").append(begin)
                        .append("\" content=\"").append(escape(word))
                        .append("\" dp_message=\"0\" end_pos=\"").append(end).append("\"/>\n")
                        .append("          </syll>\n")
                        .append("        </word>\n");
                position = end;
            }
            body.append("      <sentence beg_pos=\"").append(sentenceBegin)
                    .append("\" content=\"").append(escape(sentences.get(s)))
                    .append("\" end_pos=\"").append(position)
                    .append("\" index=\"").append(s)
                    .append("\" total_score=\"").append(value)
                    .append("\" word_count=\"").append(words.size()).append("\">\n")
                    .append(wordsXml)
                    .append("      </sentence>\n");
        }

        String paper = "read_sentence".equals(category) ? "read_chapter" : category;
        // The results here always have is_rejected false and except_info 0, while the service sets
        // these when a reading is rejected or abnormal.
        return "<?xml version=\"1.0\" ?>\n"
                + "<xml_result>\n"
                + "  <" + category + " lan=\"" + (english ? "en" : "cn") + "\" type=\"study\" version=\"7,0,0,1024\">\n"
                + "    <rec_paper>\n"
                + "      <" + paper + " accuracy_score=\"" + value + "\" beg_pos=\"0\" content=\"" + escape(content)
                + "\" end_pos=\"" + position + "\" except_info=\"0\" fluency_score=\"" + value
                + "\" integrity_score=\"" + value + "\" is_rejected=\"false\" reject_type=\"0\" standard_score=\"" + value
                + "\" total_score=\"" + value + "\" word_count=\"" + globalIndex + "\">\n"
                + body.toString().replaceAll("(?m)^", "  ")
                + "      </" + paper + ">\n"
                + "    </rec_paper>\n"
                + "  </" + category + ">\n"
                + "</xml_result>";
    }

    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens;
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
