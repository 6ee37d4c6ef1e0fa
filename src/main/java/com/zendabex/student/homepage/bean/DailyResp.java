/*
 * Holds a count and a list of DailyItemResp entries as separately set fields. count is not derived
 * from the list's size, so the two can differ, and the list stays null until it is set.
 */
package com.zendabex.student.homepage.bean;

import java.util.ArrayList;

public  class DailyResp {
    private int count;
    private ArrayList<DailyItemResp> list;

    public int getCount() {
        return count;
    }

    public ArrayList<DailyItemResp> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(ArrayList<DailyItemResp> list) {
        this.list = list;
    }


}
