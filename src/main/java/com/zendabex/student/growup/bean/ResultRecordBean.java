/*
 * A Serializable wrapper around the list of ResultRecord entries that the result chart request
 * returns.
 */
package com.zendabex.student.growup.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultRecordBean implements Serializable {

    private ArrayList<ResultRecord> result;

    public ArrayList<ResultRecord> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultRecord> result) {
        this.result = result;
    }


}
