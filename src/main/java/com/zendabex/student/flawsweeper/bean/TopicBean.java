/*
 * Holds one wrong topic: its id, type, nested content, sort key, stubborn and score counters, and
 * three text fields. It is parceled in full, content and answer texts included, so it can be
 * passed inside ReportBean's typed list. Reading follows the exact write order, and the nested
 * content is written as its own Parcelable.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicBean implements Parcelable {

    private String topicId;

    private String topicType;
    /**
     * Nested question data, parceled through TopicContentBean's own CREATOR; it may be null.
     */
    private TopicContentBean topic;
    private long sort;
    private int stubborn;
    private int score;

    /**
     * Unlike the matching fields in TopicOverViewBean, these texts are plain fields and are
     * included in the parcel.
     */
    private String content;
    private String rightAnswerText;
    private String postContent;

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

    public String getPostContent() {
        return postContent;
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

    public void setPostContent(String postContent) {
        this.postContent = postContent;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, type, nested topic, stubborn, sort, score, then the three texts.
        // stubborn is written before sort even though it is declared after it.
        dest.writeString(this.topicId);
        dest.writeString(this.topicType);
        // Writes the class name and then the topic's own fields, or a null marker when topic is
        // null.
        dest.writeParcelable(this.topic, flags);
        dest.writeInt(this.stubborn);
        dest.writeLong(this.sort);
        dest.writeInt(this.score);
        dest.writeString(this.content);
        dest.writeString(this.rightAnswerText);
        dest.writeString(this.postContent);
    }

    public TopicBean() {
    }

    protected TopicBean(Parcel in) {
        // Each read must match the write above in type and position. For example, reading sort
        // before stubborn would mix an int and a long and misalign every later field.
        this.topicId = in.readString();
        this.topicType = in.readString();
        // The class loader lets readParcelable resolve the TopicContentBean class named in the
        // stream.
        this.topic = in.readParcelable(TopicContentBean.class.getClassLoader());
        this.stubborn = in.readInt();
        this.sort = in.readLong();
        this.score = in.readInt();
        this.content = in.readString();
        this.rightAnswerText = in.readString();
        this.postContent = in.readString();
    }

    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };
}
