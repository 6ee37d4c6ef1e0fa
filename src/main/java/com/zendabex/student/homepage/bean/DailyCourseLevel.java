/*
 * Groups DailyCourse entries under a level label. Both values are set through the one constructor
 * and can be replaced later.
 */
package com.zendabex.student.homepage.bean;

import java.util.ArrayList;

public class DailyCourseLevel {
      private ArrayList<DailyCourse> list;
      private String level;

    /**
     * The list reference passed in is stored as given and returned as is, so changes the caller
     * makes to it show up here as well. Nothing checks it for null.
     */
    public DailyCourseLevel(String level, ArrayList<DailyCourse> list) {
        this.level = level;
        this.list= list;
    }

    public String getLevel() {
        return level;
    }

    public ArrayList<DailyCourse> getList() {
        return list;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setList(ArrayList<DailyCourse> list) {
        this.list = list;
    }
}
