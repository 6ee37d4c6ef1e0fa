/*
 * Holds one parsed phone element, added to its Syll's phones list.
 */
package com.zendabex.student.resultxmlparse.entity;

public class Phone {
    public int beg_pos;
    public int end_pos;
    public String content;
    public int dp_message;
}
