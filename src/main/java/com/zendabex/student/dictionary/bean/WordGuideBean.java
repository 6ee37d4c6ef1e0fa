/*
 * Pairs a parsed-result Word with a file path in two public fields.
 */
package com.zendabex.student.dictionary.bean;

public class WordGuideBean {
    public com.zendabex.student.resultxmlparse.entity.Word word;
    public String filePath;
}
