/*
 * Wrapper whose result is a list of Homework entries; it is null until set and stored as the same
 * reference passed in.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class UnfinishedHomeworkBean {

    private List<Homework> result;

    public List<Homework> getResult() {
        return result;
    }

    public void setResult(List<Homework> result) {
        this.result = result;
    }
}
