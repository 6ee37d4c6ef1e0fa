/*
 * Holds one display entry: type, title, image resource id and a count, with isEnabled derived from
 * the count.
 */
package com.zendabex.student.flawsweeper.bean;

public class ReportItem {

    private String type;
    private String title;
    private int imgId;
    private int num;

    public int getImgId() {
        return imgId;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        // Enabled whenever num is nonzero. A count of 0 gives false, and a negative count still
        // gives true.
        return getNum() != 0;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
