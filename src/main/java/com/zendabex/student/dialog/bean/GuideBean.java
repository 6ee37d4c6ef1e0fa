/*
 * Immutable record of one guide image: an image id plus position and size, all fixed in the
 * constructor. Units are whatever the caller passes, since nothing here converts them.
 */
package com.zendabex.student.dialog.bean;

public class GuideBean {
    private int imageId;
    private int x;
    private int y;
    private int width;
    private int height;

    public GuideBean(int imageId, int x, int y, int width, int height) {
        this.imageId = imageId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getImageId() {
        return imageId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
