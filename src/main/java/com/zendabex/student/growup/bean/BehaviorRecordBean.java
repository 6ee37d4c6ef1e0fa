/*
 * A Serializable holder for a list of behaviour records, each pairing a service date string with
 * an integer service time, exposed through getters and setters.
 */
package com.zendabex.student.growup.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BehaviorRecordBean implements Serializable {
    public ArrayList<BehaviorRecord> getResult() {
        return result;
    }

    public void setResult(ArrayList<BehaviorRecord> result) {
        this.result = result;
    }

    /**
     * This is a non-static inner class, so each record keeps a reference to its enclosing
     * BehaviorRecordBean, and serialising a record serialises that bean too.
     */
    public class BehaviorRecord implements Serializable {

        public String getServiceDate() {
            return serviceDate;
        }

        public int getServiceTime() {
            return serviceTime;
        }

        private String serviceDate;
        private int serviceTime;

        public void setServiceDate(String serviceDate) {
            this.serviceDate = serviceDate;
        }

        public void setServiceTime(int serviceTime) {
            this.serviceTime = serviceTime;
        }
    }

    private ArrayList<BehaviorRecord> result;


}
