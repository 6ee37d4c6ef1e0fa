/*
 * Pairs a topic id with a pass flag and parcels both, the flag as one byte.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicIndexBean implements Parcelable {

    String topicId;

    boolean isPass;

    public String getTopicId() {
        return topicId;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public TopicIndexBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicId);
        // Parcel has no boolean writer used here, so true is stored as byte 1 and false as 0.
        dest.writeByte(this.isPass ? (byte) 1 : (byte) 0);
    }

    protected TopicIndexBean(Parcel in) {
        this.topicId = in.readString();
        // Any nonzero byte reads as true, so only 0 restores false.
        this.isPass = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TopicIndexBean> CREATOR = new Parcelable.Creator<TopicIndexBean>() {
        @Override
        public TopicIndexBean createFromParcel(Parcel source) {
            return new TopicIndexBean(source);
        }

        @Override
        public TopicIndexBean[] newArray(int size) {
            return new TopicIndexBean[size];
        }
    };
}
