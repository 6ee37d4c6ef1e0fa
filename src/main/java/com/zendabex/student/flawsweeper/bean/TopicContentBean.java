/*
 * Holds the content of one question across several kinds of exercises: word and translation
 * fields, answer choices with a correct index, sentence and audio details, a stem with Answer
 * objects, a question-and-reply trio and page numbers. Most fields are plain getters and setters.
 * getWordCN falls back to the lower-case wordCn field when its own value is empty. Parcelling
 * writes twenty fields in a fixed order, and the Parcel constructor reads them back in that order.
 * The order mixes strings, ints, a long and three lists, so writeToParcel and the constructor must
 * be changed together.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zendabex.student.task.bean.Answer;

import java.util.ArrayList;
import java.util.List;

public class TopicContentBean implements Parcelable {

    private String imgUrl;
    private String word;
    /**
     * wordCn and wordCN are two separate fields with two pairs of accessors; getWordCN links them.
     */
    private String wordCn;
    private String wordCN;
    private String translate;
    /**
     * rightAnswerIndex belongs to the answers string list, while rightAnswer below belongs to
     * answerList; the two are set and parceled independently.
     */
    private int rightAnswerIndex;
    private List<String> answers;
    private String sentence;
    private String subtitle;
    private long duration;

    private int sn;
    private String courseId;
    private String dubbing_info_url;

    private String stem;
    private int rightAnswer;
    private List<Answer> answerList;

    /**
     * The field starts with a capital letter, unlike the rest; its accessors are getQuestioner and
     * setQuestioner.
     */
    private String Questioner;
    private String ask;
    private String respondent;
    /**
     * Integer page numbers, parceled with writeList and readList, not as a typed list.
     */
    private List<Integer> pages;

    public String getStem() {
        return stem;
    }
    public int getRightAnswer() {
        return rightAnswer;
    }
    public List<Answer> getAnswerList() {
        return answerList;
    }

    public String getQuestioner() {
        return Questioner;
    }

    public String getRespondent() {
        return respondent;
    }

    public String getAsk() {
        return ask;
    }

    public void setRespondent(String respondent) {
        this.respondent = respondent;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setQuestioner(String questioner) {
        Questioner = questioner;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public void setRightAnswer(int rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getSn() {
        return sn;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getWordCN() {
        // TextUtils.isEmpty treats both null and "" as empty. With wordCN "" and wordCn "x", this
        // returns "x". With both null, it returns null.
        return TextUtils.isEmpty(wordCN) ? getWordCn() : wordCN;
    }

    public String getDubbing_info_url() {
        return dubbing_info_url;
    }

    public void setDubbing_info_url(String dubbing_info_url) {
        this.dubbing_info_url = dubbing_info_url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTranslate() {
        return translate;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public String getSentence() {
        return sentence;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getDuration() {
        return duration;
    }

    public int getRightAnswerIndex() {
        return rightAnswerIndex;
    }

    public String getWord() {
        return word;
    }

    public String getWordCn() {
        return wordCn;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRightAnswerIndex(int rightAnswerIndex) {
        this.rightAnswerIndex = rightAnswerIndex;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordCN(String wordCN) {
        this.wordCN = wordCN;
    }

    public void setWordCn(String wordCn) {
        this.wordCn = wordCn;
    }

    public List<Integer> getPages() {
        return pages;
    }

    public void setPages(List<Integer> pages) {
        this.pages = pages;
    }

    public TopicContentBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order runs imgUrl through dubbing_info_url, then stem, rightAnswer and the
        // three question-and-reply strings, then courseId, pages and answerList. courseId is
        // declared near sn but written near the end.
        dest.writeString(this.imgUrl);
        dest.writeString(this.word);
        dest.writeString(this.wordCn);
        dest.writeString(this.wordCN);
        dest.writeString(this.translate);
        dest.writeInt(this.rightAnswerIndex);
        // writeStringList marks a null list, so createStringArrayList on the reading side returns
        // null for it.
        dest.writeStringList(this.answers);
        dest.writeString(this.sentence);
        dest.writeString(this.subtitle);
        dest.writeLong(this.duration);
        dest.writeInt(this.sn);
        dest.writeString(this.dubbing_info_url);

        dest.writeString(this.stem);
        dest.writeInt(this.rightAnswer);
        dest.writeString(this.Questioner);
        dest.writeString(this.ask);
        dest.writeString(this.respondent);

        dest.writeString(this.courseId);
        // writeList tags each element with its type, which is why readList needs a class loader on
        // the way back.
        dest.writeList(this.pages);
        // answerList is written with writeTypedList and read with Answer.CREATOR; the Answer type
        // has to follow the same Parcelable pattern.
        dest.writeTypedList(this.answerList);
    }

    /**
     * Reads values in the same sequence and with the same primitive types as writeToParcel. The
     * long duration, for example, must be read with readLong at that exact point, or every later
     * field shifts.
     */
    protected TopicContentBean(Parcel in) {
        this.imgUrl = in.readString();
        this.word = in.readString();
        this.wordCn = in.readString();
        this.wordCN = in.readString();
        this.translate = in.readString();
        this.rightAnswerIndex = in.readInt();
        this.answers = in.createStringArrayList();
        this.sentence = in.readString();
        this.subtitle = in.readString();
        this.duration = in.readLong();
        this.sn = in.readInt();
        this.dubbing_info_url = in.readString();

        this.stem = in.readString();
        this.rightAnswer = in.readInt();
        this.Questioner = in.readString();
        this.ask = in.readString();
        this.respondent = in.readString();

        this.courseId = in.readString();
        // pages is always given a new list before readList fills it, so after a round trip it is
        // never null, even if null was written.
        this.pages=new ArrayList<>();
        in.readList(this.pages,Integer.class.getClassLoader());
        this.answerList = in.createTypedArrayList(Answer.CREATOR);
    }

    public static final Creator<TopicContentBean> CREATOR = new Creator<TopicContentBean>() {
        @Override
        public TopicContentBean createFromParcel(Parcel source) {
            return new TopicContentBean(source);
        }

        @Override
        public TopicContentBean[] newArray(int size) {
            return new TopicContentBean[size];
        }
    };
}
