/*
 * Holds one playback history entry: a course id, media paths, names and two time values. Identity
 * depends on courseId alone. playTimeFormat renders playTime as a minutes:seconds string.
 */
package com.zendabex.student.homepage.bean;

public class HistoryBean {
    private long historyTime;
    private String courseId;
    private String imageUrl;
    private String videoPath;
    private String lrcPath;
    private String videoName;
    private String videoNameCn;
    private long playTime;

    /**
     * Entries are equal when their courseIds match, so List.contains or remove treat two entries
     * for the same course as one, whatever their times or paths. The other object's courseId is
     * dereferenced, so it must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HistoryBean) {
            HistoryBean bean = (HistoryBean) obj;
            return bean.getCourseId().equals(courseId);
        }
        return false;
    }

    public HistoryBean() {
    }

    /**
     * Sets only courseId, which is all that equals compares, so this object can match a fully
     * filled entry.
     */
    public HistoryBean(String courseId) {
        this.courseId=courseId;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getHistoryTime() {
        return historyTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoNameCn() {
        return videoNameCn;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Reads playTime as milliseconds, given the 1000 and 60000 divisors, and splits it into
     * minutes and seconds. For example, 125000 gives 2 and 5, padded to 02:05. Minutes are not
     * wrapped into hours, so 3900000 gives 65:00, and only single-digit parts get a leading zero.
     */
    public String playTimeFormat() {
        String min = "00";
        String second = "00";
        // A playTime of 0 keeps the preset 00 values for both parts.
        if (playTime != 0) {
           min =(  playTime/1000/60)+"";
           second = ((playTime%60000/1000)+"");
        }


        return (min.length()==1?"0"+min:min) + ":" + (second.length()==1?"0"+second:second);
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoNameCn(String videoNameCn) {
        this.videoNameCn = videoNameCn;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
