/*
 * Read-only holder for an activity entry's type, end time, url and image, all kept as strings.
 */
package com.zendabex.student.dialog.bean;

public class ActivityInfoBean {
    private String type;
    private String endAt;
    private String url;
    private String img;

    public String getType() {
        return type;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
