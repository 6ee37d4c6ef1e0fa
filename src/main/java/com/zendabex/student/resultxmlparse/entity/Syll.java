/*
 * Holds one parsed syllable and its phones in document order.
 */
package com.zendabex.student.resultxmlparse.entity;

import java.util.ArrayList;

public class Syll {
    public int beg_pos;
    public int end_pos;
    public String content;
    public ArrayList<Phone> phones;
}
