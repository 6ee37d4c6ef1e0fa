package com.zendabex.student.task.bean;

/**
 * Holds one page's number and image URL together with an opened flag, each set through its own
 * setter.
 */
public class Cover {
    private int page;
    private String imageUrl;
    private boolean opened;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
