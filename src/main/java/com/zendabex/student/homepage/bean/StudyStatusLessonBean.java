/*
 * Wraps one LessonResult under result; it holds two string lists and two lists of Sentence, each
 * Sentence pairing a sentence text with a tense string. No field is assigned in this file, so
 * every value arrives from outside and a field never set reads as null.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class StudyStatusLessonBean {
    private LessonResult result;

    public LessonResult getResult() {
        return result;
    }

    public static class LessonResult {
        private List<String> learnedWord;
        private List<String> wordList;
        private List<Sentence> learnedSentence;
        private List<Sentence> sentenceList;

        public List<String> getLearnedWord() {
            return learnedWord;
        }

        public List<String> getWordList() {
            return wordList;
        }

        public List<Sentence> getLearnedSentence() {
            return learnedSentence;
        }

        public List<Sentence> getSentenceList() {
            return sentenceList;
        }
    }

    /**
     * A sentence text and its tense, both plain strings with no check on their values.
     */
    public static class Sentence {
        private String sentence;
        private String tense;

        public String getSentence() {
            return sentence;
        }

        public String getTense() {
            return tense;
        }
    }
}
