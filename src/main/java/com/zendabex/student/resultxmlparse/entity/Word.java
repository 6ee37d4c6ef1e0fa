/*
 * Holds one parsed word; missing numeric attributes are 0, and its sylls list stays null until the
 * first syll ends.
 */
package com.zendabex.student.resultxmlparse.entity;

import java.util.ArrayList;

public class Word {
    public int beg_pos;
    public int end_pos;
    public int index;
    public int global_index;
    public String content;
    public float total_score;
    /** 0 正确，16 漏读，32 增读，64 回读，128 替换 */
    public int dp_message;
    public ArrayList<Syll> sylls;
}
