package com.zendabex.student.task.bean;

import java.util.List;

/**
 * Response wrapper: result.data holds the list of practice sets.
 */
public class PracticeBean {
    private PracticeResult result;

    public PracticeResult getResult() {
        return result;
    }

    public static class PracticeResult {
        private List<PracticeData> data;

        public List<PracticeData> getData() {
            return data;
        }
    }
}
