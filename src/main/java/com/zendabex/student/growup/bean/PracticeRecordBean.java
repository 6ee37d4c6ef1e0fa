/*
 * Read-only holder for a list of practice records, each pairing a date string with a times count;
 * no setters or constructors exist, so nothing in this class fills the fields.
 */
package com.zendabex.student.growup.bean;

import java.util.ArrayList;

public class PracticeRecordBean {
    private ArrayList<PracticeRecord> result;

    public ArrayList<PracticeRecord> getResult() {
        return result;
    }

    public static class PracticeRecord {
        private String date;
        private int times;

        public String getDate() {
            return date;
        }

        public int getTimes() {
            return times;
        }
    }
}
