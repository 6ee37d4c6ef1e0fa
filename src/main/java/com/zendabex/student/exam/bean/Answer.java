/*
 * Holds a list of answer options and the index of the correct one.
 */
package com.zendabex.student.exam.bean;

import java.util.List;

public class Answer {
    /**
     * answers : ["C","B","A","D"]
     * rightAnswerIndex : 0
     */

    private List<String> answers;
    /**
     * An index into answers: with the sample ["C","B","A","D"], 0 selects "C".
     */
    private int rightAnswerIndex;

    public List<String> getAnswers() {
        return answers;
    }

    public int getRightAnswerIndex() {
        return rightAnswerIndex;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public void setRightAnswerIndex(int rightAnswerIndex) {
        this.rightAnswerIndex = rightAnswerIndex;
    }
}
