/*
 * Parcelable model for one question, holding prompt fields, an image URL, answer options as both
 * plain strings and Answer objects, several forms of the correct answer, word data, a score and
 * answered, right and submitted flags. Every field travels through the Parcel: writeToParcel
 * writes all 22 in one fixed order and the Parcel constructor reads them back in that same order.
 * Apart from that pairing, the class only stores values; it never derives one field from another.
 */
package com.zendabex.student.task.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuestionBean implements Parcelable {

    private String Questioner;

    public String getQuestioner() {
        return Questioner;
    }

    public void setQuestioner(String questioner) {
        Questioner = questioner;
    }

    public String getRespondent() {
        return respondent;
    }

    public void setRespondent(String respondent) {
        this.respondent = respondent;
    }

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(int rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    private String respondent;
    private String ask;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    private String topicId;

    private String stem;
    private String title;
    private String imgUrl;

    public boolean isSubmit() {
        return isSubmit;
    }

    public void setSubmit(boolean submit) {
        isSubmit = submit;
    }

    private boolean isSubmit; //是否提交


    /**
     * answers and answerList are stored and parceled separately, so setting one leaves the other
     * unchanged.
     */
    private List<String> answers;

    public int getRightAnswerIndex() {
        return rightAnswerIndex;
    }

    public void setRightAnswerIndex(int rightAnswerIndex) {
        this.rightAnswerIndex = rightAnswerIndex;
    }

    /**
     * rightAnswerIndex, rightAnswer and rightAnswerText are independent fields; no code here keeps
     * them consistent with each other or with answers.
     */
    private int rightAnswerIndex;
    private int rightAnswer;

    private String word;
    private String translate;
    private String wordCN;

    private int score;

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    private boolean isAnswered; //是否作答
    private String sentence;
    private int answerCount;

    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }

    private boolean isAnswerRight;
    private int index;

    public String getRightAnswerText() {
        return rightAnswerText;
    }

    public void setRightAnswerText(String rightAnswerText) {
        this.rightAnswerText = rightAnswerText;
    }

    private String rightAnswerText;


    public List<Answer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    private List<Answer> answerList;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }


    /**
     * Leaves every object field null, numbers 0 and flags false until setters fill them.
     */
    public QuestionBean() {
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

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

    public String getWordCN() {
        return wordCN;
    }

    public void setWordCN(String wordCN) {
        this.wordCN = wordCN;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returning 0 declares that the parceled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Questioner);
        dest.writeString(respondent);
        dest.writeString(ask);
        dest.writeString(stem);
        dest.writeString(title);
        dest.writeString(imgUrl);
        // A null list is written as a marker that createStringArrayList turns back into null, so
        // null and empty lists stay distinct.
        dest.writeStringList(answers);
        dest.writeInt(rightAnswerIndex);
        dest.writeInt(rightAnswer);
        dest.writeString(word);
        dest.writeString(translate);
        dest.writeString(wordCN);
        dest.writeInt(score);
        // Booleans go out as one byte, 1 or 0, and the constructor restores them with != 0.
        dest.writeByte((byte) (isAnswered ? 1 : 0));
        dest.writeString(sentence);
        dest.writeInt(answerCount);
        dest.writeByte((byte) (isAnswerRight ? 1 : 0));
        dest.writeInt(index);
        dest.writeString(rightAnswerText);
        // Each Answer is written with its own writeToParcel and rebuilt through Answer.CREATOR on
        // read, so the unparceled list holds new objects.
        dest.writeTypedList(answerList);
        dest.writeByte((byte) (isSubmit ? 1 : 0));
        dest.writeString(topicId);
    }

    /**
     * Reads the 22 values in the order writeToParcel wrote them, e.g. isSubmit written as byte 1
     * comes back true.
     */
    protected QuestionBean(Parcel in) {
        Questioner = in.readString();
        respondent = in.readString();
        ask = in.readString();
        stem = in.readString();
        title = in.readString();
        imgUrl = in.readString();
        answers = in.createStringArrayList();
        rightAnswerIndex = in.readInt();
        rightAnswer = in.readInt();
        word = in.readString();
        translate = in.readString();
        wordCN = in.readString();
        score = in.readInt();
        isAnswered = in.readByte() != 0;
        sentence = in.readString();
        answerCount = in.readInt();
        isAnswerRight = in.readByte() != 0;
        index = in.readInt();
        rightAnswerText = in.readString();
        answerList = in.createTypedArrayList(Answer.CREATOR);
        isSubmit = in.readByte() != 0;
        topicId = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild QuestionBean objects, and
     * arrays of them via newArray, from a Parcel.
     */
    public static final Creator<QuestionBean> CREATOR = new Creator<QuestionBean>() {
        @Override
        public QuestionBean createFromParcel(Parcel in) {
            return new QuestionBean(in);
        }

        @Override
        public QuestionBean[] newArray(int size) {
            return new QuestionBean[size];
        }
    };
}
