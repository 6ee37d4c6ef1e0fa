/*
 * Read-only record of an item's _id, section title and title; any field left unset stays null.
 */
package com.zendabex.student.homepage.bean;

public class DailyItemResp {
    private String _id;
    private String sectionTitle;
    private String title;

    public String get_id() {
        return _id;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getTitle() {
        return title;
    }
}
