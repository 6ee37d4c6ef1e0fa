/*
 * Serializable response wrapper whose result field holds the list of Exam items.
 */
package com.zendabex.student.exam.bean;

import java.io.Serializable;
import java.util.List;

public class ExamBean implements Serializable {
    private List<Exam> result;

    public List<Exam> getResult() {
        return result;
    }
}
