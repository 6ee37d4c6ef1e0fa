/*
 * Read-only type, page number and description. PreciseGuidanceBean holds a list of these as its
 * dataList.
 */
package com.zendabex.student.homepage.bean;

public class Data {
    private String type;
    private int page;
    private String desc;

    public String getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public String getDesc() {
        return desc;
    }
}
