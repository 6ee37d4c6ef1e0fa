/*
 * Looks a word up in the local dictionary through WordDataManager and copies the entry into a
 * Serializable Word whose lists are never null. A missing entry still yields a Word holding the
 * trimmed text, so callers always get an object back.
 */
package com.zendabex.student.utils;

import android.content.Context;

import com.zendabex.student.dictionary.WordDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地词典查词（词典数据由 WordDataManager 加载）
 */
public class DictionaryUtils {

    /**
     * 查词，词典中没有时只有单词本身
     */
    public static Word getWord(Context context, String text) {
        // Trimmed so that surrounding spaces do not spoil the lookup; a null text throws here.
        String wordText = text.trim();
        com.zendabex.student.dictionary.bean.Word entry = WordDataManager.getWord(context, wordText);
        Word word = new Word();
        word.word = wordText;
        if (entry == null) {
            // In both branches pronounce ends up with exactly one element, blank when nothing is
            // known, so index 0 can always be read.
            word.pronounce.add("");
            return word;
        }
        // The entry's own spelling replaces the trimmed input.
        word.word = entry.getW();
        word.pronounce.add(entry.getP() == null ? "" : entry.getP());
        // Null lists in the entry are skipped, which leaves the Word's matching lists empty.
        if (entry.getI() != null) {
            word.paraphrase.addAll(entry.getI());
        }
        if (entry.getE() != null) {
            word.example.addAll(entry.getE());
        }
        if (entry.getS() != null) {
            word.synonym.addAll(entry.getS());
        }
        if (entry.getA() != null) {
            word.antonym.addAll(entry.getA());
        }
        return word;
    }

    public static class Word implements Serializable {
        /**
         * The fields start as empty lists, and getWord fills them through direct field access.
         */
        private String word;
        private List<String> pronounce = new ArrayList<>();
        private List<String> paraphrase = new ArrayList<>();
        private List<List<String>> example = new ArrayList<>();
        private List<List<String>> synonym = new ArrayList<>();
        private List<List<String>> antonym = new ArrayList<>();

        public String getWord() {
            return word;
        }

        public List<String> getPronounce() {
            return pronounce;
        }

        public List<String> getParaphrase() {
            return paraphrase;
        }

        public List<List<String>> getExample() {
            return example;
        }

        public List<List<String>> getSynonym() {
            return synonym;
        }

        public List<List<String>> getAntonym() {
            return antonym;
        }
    }
}
