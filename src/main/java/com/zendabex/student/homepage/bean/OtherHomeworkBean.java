/*
 * Wraps a single PracticeData from the task package as its result and adds no fields or logic of
 * its own.
 */
package com.zendabex.student.homepage.bean;

import com.zendabex.student.task.bean.PracticeData;

public class OtherHomeworkBean {

    private PracticeData result;

    public PracticeData getResult() {
        return result;
    }

    public void setResult(PracticeData result) {
        this.result = result;
    }
}
