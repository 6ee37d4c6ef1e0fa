/*
 * Wraps a GuidanceResult that holds an Award and a list of Data items. The Award has a tip and int
 * increases for exp and coin, and its getters keep the underscores from the field names.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class PreciseGuidanceBean {
    private GuidanceResult result;

    public GuidanceResult getResult() {
        return result;
    }

    public static class GuidanceResult {
        private Award award;
        private List<Data> dataList;

        public Award getAward() {
            return award;
        }

        public List<Data> getDataList() {
            return dataList;
        }
    }

    public static class Award {
        private String tip;
        /**
         * Reads as 0 when absent, so a missing value shows as no increase.
         */
        private int increase_exp;
        private int increase_coin;

        public String getTip() {
            return tip;
        }

        public int getIncrease_exp() {
            return increase_exp;
        }

        public int getIncrease_coin() {
            return increase_coin;
        }
    }
}
