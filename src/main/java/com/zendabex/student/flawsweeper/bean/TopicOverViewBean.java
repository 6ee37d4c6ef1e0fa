/*
 * Carries a topic's id, type, nested content and its sort, stubborn and score values. It has the
 * same shape as TopicBean, but its content and right-answer text are transient and left out of the
 * parcel. After a round trip through the Parcel, those two fields are null and have to be set
 * again through their setters if needed. Only the six non-transient fields are written and read,
 * in the same order on both sides.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicOverViewBean implements Parcelable {

    private String topicId;

    private String topicType;
    private TopicContentBean topic;
    private long sort;
    private int stubborn;
    private int score;

    /**
     * transient excludes these from Java serialization, and writeToParcel also leaves them out, so
     * they exist only in the instance where they were set.
     */
    private transient String content;
    private transient String rightAnswerText;

    public String getTopicId() {
        return topicId;
    }

    public String getContent() {
        return content;
    }

    public TopicContentBean getTopic() {
        return topic;
    }

    public String getRightAnswerText() {
        return rightAnswerText;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public int getStubborn() {
        return stubborn;
    }

    public long getSort() {
        return sort;
    }

    public void setRightAnswerText(String rightAnswerText) {
        this.rightAnswerText = rightAnswerText;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setStubborn(int stubborn) {
        this.stubborn = stubborn;
    }

    public void setTopic(TopicContentBean topic) {
        this.topic = topic;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public TopicOverViewBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six values; the order matches TopicBean's first six, with stubborn before sort.
        dest.writeString(this.topicId);
        dest.writeString(this.topicType);
        dest.writeParcelable(this.topic, flags);
        dest.writeInt(this.stubborn);
        dest.writeLong(this.sort);
        dest.writeInt(this.score);
    }

    protected TopicOverViewBean(Parcel in) {
        // Reads the six written values in order. content and rightAnswerText stay at their default
        // of null.
        this.topicId = in.readString();
        this.topicType = in.readString();
        this.topic = in.readParcelable(TopicContentBean.class.getClassLoader());
        this.stubborn = in.readInt();
        this.sort = in.readLong();
        this.score = in.readInt();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<TopicOverViewBean> CREATOR = new Creator<TopicOverViewBean>() {
        @Override
        public TopicOverViewBean createFromParcel(Parcel source) {
            return new TopicOverViewBean(source);
        }

        @Override
        public TopicOverViewBean[] newArray(int size) {
            return new TopicOverViewBean[size];
        }
    };
}
