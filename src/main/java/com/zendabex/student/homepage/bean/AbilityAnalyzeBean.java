/*
 * A plain data holder for ability analysis: the outer object wraps one Result, and its tips list
 * holds Tip entries. None of the classes does more than get and set fields, and nothing is
 * validated.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class AbilityAnalyzeBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result and Tip are inner, non-static classes, so each instance needs an enclosing
     * AbilityAnalyzeBean. For example, creating one directly takes bean.new Result().
     */
    public class Result {

        /**
         * abilityChart and radar are kept as raw strings, and nothing in this class parses them.
         */
        private String abilityChart;
        private int level;
        private String radar;
        private int rank;
        /**
         * tips stays null until it is set, so callers must check it before iterating.
         */
        private List<Tip> tips;
        /**
         * Under JavaBeans naming, the getter isHaveGroup exposes this field as the property
         * haveGroup.
         */
        private boolean haveGroup;

        public String getAbilityChart() {
            return abilityChart;
        }

        public int getLevel() {
            return level;
        }

        public String getRadar() {
            return radar;
        }

        public int getRank() {
            return rank;
        }

        public List<Tip> getTips() {
            return tips;
        }

        public boolean isHaveGroup() {
            return haveGroup;
        }

        public void setAbilityChart(String abilityChart) {
            this.abilityChart = abilityChart;
        }

        public void setHaveGroup(boolean haveGroup) {
            this.haveGroup = haveGroup;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setRadar(String radar) {
            this.radar = radar;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setTips(List<Tip> tips) {
            this.tips = tips;
        }


    }

    public class Tip {

        private String ability;
        private String sentence;

        public String getAbility() {
            return ability;
        }

        public String getSentence() {
            return sentence;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }
    }


}
