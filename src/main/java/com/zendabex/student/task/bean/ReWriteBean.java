/*
 * Parcelable holder for a sentence, an answer count, a right-or-wrong flag and an index. Its only
 * constructor takes a Parcel and is protected, so code outside the package and subclasses gets
 * instances through CREATOR.createFromParcel.
 */
package com.zendabex.student.task.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReWriteBean  implements Parcelable {
    private String sentence;
    private int answerCount;
    private boolean isAnswerRight;
    private int index;

    /**
     * Reads sentence, answerCount, isAnswerRight and index in the order writeToParcel writes them;
     * changing either side alone misaligns every later value.
     */
    protected ReWriteBean(Parcel in) {
        sentence = in.readString();
        answerCount = in.readInt();
        isAnswerRight = in.readByte() != 0;
        index = in.readInt();
    }

    public static final Creator<ReWriteBean> CREATOR = new Creator<ReWriteBean>() {
        @Override
        public ReWriteBean createFromParcel(Parcel in) {
            return new ReWriteBean(in);
        }

        @Override
        public ReWriteBean[] newArray(int size) {
            return new ReWriteBean[size];
        }
    };

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sentence);
        dest.writeInt(answerCount);
        // The flag is stored as one byte, 1 for true and 0 for false, and read back with != 0.
        dest.writeByte((byte) (isAnswerRight ? 1 : 0));
        dest.writeInt(index);
    }
}
