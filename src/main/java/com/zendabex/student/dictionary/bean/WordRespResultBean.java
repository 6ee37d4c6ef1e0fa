/*
 * Glossary list response: result wraps wordList. GlossaryActivity checks both levels for null
 * before using the words.
 */
package com.zendabex.student.dictionary.bean;

import com.zendabex.student.dictionary.bean.WordResp;

import java.util.List;

public class WordRespResultBean {
    private WordRespResult result;

    public WordRespResult getResult() {
        return result;
    }

    public static class WordRespResult {
        private List<WordResp> wordList;

        public List<WordResp> getWordList() {
            return wordList;
        }
    }
}
