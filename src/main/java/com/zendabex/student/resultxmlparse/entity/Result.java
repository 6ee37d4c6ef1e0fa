package com.zendabex.student.resultxmlparse.entity;

import java.util.ArrayList;

/**
 * 评测结果：read_sentence / read_chapter / read_word 的总分及其句子
 */
public class Result {
    public int beg_pos;
    public int end_pos;
    public int time_len;
    public String content;
    /** 总分，0~5 */
    public float total_score;
    /** 异常信息，"0" 为正常，28673 无语音、28676 乱说、28680 信噪比低、28690 截幅 */
    public String except_info;
    /** 是否检测到乱读 */
    public boolean is_rejected;
    public ArrayList<Sentence> sentences;
}
