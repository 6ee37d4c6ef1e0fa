/*
 * Holds one parsed sentence's positions, index, word count, score and text, plus its words in
 * order.
 */
package com.zendabex.student.resultxmlparse.entity;

import java.util.ArrayList;

public class Sentence {
    public int beg_pos;
    public int end_pos;
    public int index;
    public int word_count;
    public String content;
    public float total_score;
    public ArrayList<Word> words;
}
