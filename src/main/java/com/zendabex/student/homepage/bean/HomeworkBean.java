/*
 * Has no fields of its own and only groups nested score types. Contents holds Sentence items, and
 * each Sentence has text, a double score and nested lists of WordScore. A WordScore pairs one
 * piece of text with its own double score.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class HomeworkBean {

    public static class Contents {
        private List<Sentence> sentences;

        public List<Sentence> getSentences() {
            return sentences;
        }
    }

    public static class Sentence {
        private String content;
        private double score;
        /**
         * Each element of the outer list is itself a list of WordScore, so a sentence's word
         * scores are grouped into inner lists.
         */
        private List<List<WordScore>> sentences;

        public String getContent() {
            return content;
        }

        public double getScore() {
            return score;
        }

        public List<List<WordScore>> getSentences() {
            return sentences;
        }
    }

    public static class WordScore {
        private String content;
        private double score;

        public String getContent() {
            return content;
        }

        public double getScore() {
            return score;
        }
    }
}
