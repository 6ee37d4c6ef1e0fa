/*
 * Wraps a list of FlawSweeper records under one result field, holding whatever list is set, null
 * included.
 */
package com.zendabex.student.flawsweeper.bean;

import java.util.List;

public class FlawSweeperBean {

    private List<FlawSweeper> result;

    public List<FlawSweeper> getResult() {
        return result;
    }

    public void setResult(List<FlawSweeper> result) {
        this.result = result;
    }

}
