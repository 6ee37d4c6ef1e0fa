/*
 * Carries a list of LRC entries with page, time, length and score values, and can travel in a
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them
 * (time, contents, page, length, score), so both sides must change together. equals compares page,
 * time, entry count and each entry's getContent value, leaving length and score out.
 */
package com.zendabex.student.task.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendabex.student.video.bean.LRC;

import java.util.List;

public class ContentSelectBean implements Parcelable {

    /**
     * Reordering any read here against writeToParcel shifts later values, e.g. swapping the page
     * and length reads would give each field the other's number.
     */
    protected ContentSelectBean(Parcel in) {
        time = in.readInt();
        contents = in.createTypedArrayList(LRC.CREATOR);
        page = in.readInt();
        length = in.readInt();
        score = in.readInt();
    }

    public static final Creator<ContentSelectBean> CREATOR = new Creator<ContentSelectBean>() {
        @Override
        public ContentSelectBean createFromParcel(Parcel in) {
            return new ContentSelectBean(in);
        }

        @Override
        public ContentSelectBean[] newArray(int size) {
            return new ContentSelectBean[size];
        }
    };

    public List<LRC> getContents() {
        return contents;
    }

    public int getLength() {
        return length;
    }

    public int getPage() {
        return page;
    }

    public int getTime() {
        return time;
    }

    public void setContents(List<LRC> contents) {
        this.contents = contents;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTime(int time) {
        this.time = time;
    }

    private List<LRC> contents;
    private int page;
    private int time;
    private int length;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    private int score;

    public ContentSelectBean() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentSelectBean) {
            ContentSelectBean temp = (ContentSelectBean) o;
            if (temp.getPage() == this.getPage()
                    && temp.getTime() == this.getTime()
                    && temp.getContents().size() == this.getContents().size()) {
                for (int i = 0; i < temp.getContents().size(); i++) {
                    // Only a null content in the argument is skipped; a null content in this
                    // object facing a non-null one in the argument reaches equals with a null
                    // argument and the method returns false.
                    if(temp.getContents().get(i).getContent()==null){
                        continue;
                    }
                    if (!temp.getContents().get(i).getContent().equals(this.getContents().get(i).getContent())) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }


        // Reached only for objects that are not a ContentSelectBean, so Object's identity check
        // yields false.
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeTypedList(contents);
        dest.writeInt(page);
        dest.writeInt(length);
        dest.writeInt(score);
    }
}
