/*
 * Parcelable answer to one exercise question, carried inside QuestionBean lists that travel
 * between screens.
 */
package com.zendabex.student.task.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一道练习题的作答：答案、得分、是否答对
 */
public class Answer implements Parcelable {
    private String answer;
    private int score;
    private boolean isTrue;
    private int answerCount;

    public Answer() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: answer, score, isTrue as a byte,
     * then answerCount. The two methods must change together.
     */
    protected Answer(Parcel in) {
        answer = in.readString();
        score = in.readInt();
        // Any non-zero byte reads back as true.
        isTrue = in.readByte() != 0;
        answerCount = in.readInt();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeInt(score);
        dest.writeByte((byte) (isTrue ? 1 : 0));
        dest.writeInt(answerCount);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public int getAnswerCount() {
        return answerCount;
    }
}
