/*
 * Holds a course's image, English and Chinese titles and level as strings. It has only getters and
 * no setters, so any field left unfilled stays null.
 */
package com.zendabex.student.homepage.bean;

public class Course {
    private String avatar;
    private String titleEn;
    private String titleCn;
    private String level;

    public String getAvatar() {
        return avatar;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public String getLevel() {
        return level;
    }
}
