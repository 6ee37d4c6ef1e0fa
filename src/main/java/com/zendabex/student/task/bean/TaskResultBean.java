/*
 * Holds a task result: a Result with dubbingId, score, tip and total, plus an Award with coin,
 * experience and level figures. Both are non-static inner classes, so creating either needs an
 * enclosing TaskResultBean instance, for example outer.new Result(). The classes only store values
 * through getters and setters, and neither implements Serializable or Parcelable.
 */
package com.zendabex.student.task.bean;

public class TaskResultBean {


    /**
     * Stays null until setResult is called.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Keeps current, increase and extra amounts for coins and experience plus the current level
     * and its increment as separate numbers; nothing here checks that they agree, for example that
     * cur_coin includes increase_coin.
     */
    public class Award {


        public void setTip(String tip) {
            this.tip = tip;
        }

        public void setCur_coin(int cur_coin) {
            this.cur_coin = cur_coin;
        }

        public void setExtra_exp(int extra_exp) {
            this.extra_exp = extra_exp;
        }

        public void setExtra_coin(int extra_coin) {
            this.extra_coin = extra_coin;
        }

        public void setIncrease_coin(int increase_coin) {
            this.increase_coin = increase_coin;
        }

        public void setLevel_increment(int level_increment) {
            this.level_increment = level_increment;
        }

        public void setCur_level(int cur_level) {
            this.cur_level = cur_level;
        }

        public void setCur_exp(int cur_exp) {
            this.cur_exp = cur_exp;
        }

        public void setIncrease_exp(int increase_exp) {
            this.increase_exp = increase_exp;
        }

        /**
         * This tip is independent of Result's own tip field; setting one does not touch the other.
         */
        private String tip;
        private int cur_coin;
        private int extra_exp;

        public int getCur_coin() {
            return cur_coin;
        }

        public int getCur_exp() {
            return cur_exp;
        }

        public int getCur_level() {
            return cur_level;
        }

        public int getExtra_coin() {
            return extra_coin;
        }

        public int getExtra_exp() {
            return extra_exp;
        }

        public int getIncrease_coin() {
            return increase_coin;
        }

        public int getIncrease_exp() {
            return increase_exp;
        }

        public int getLevel_increment() {
            return level_increment;
        }

        public String getTip() {
            return tip;
        }

        private int extra_coin;
        private int increase_coin;
        private int level_increment;
        private int cur_level;
        private int cur_exp;
        private int increase_exp;

    }

    /**
     * The Award is attached through setAward and stays null otherwise, in which case getAward
     * returns null and callers must check before reading award figures.
     */
    public class Result {
        public void setDubbingId(String dubbingId) {
            this.dubbingId = dubbingId;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setAward(Award award) {
            this.award = award;
        }

        private String dubbingId;
        private int score;

        public String getDubbingId() {
            return dubbingId;
        }

        public int getScore() {
            return score;
        }

        public String getTip() {
            return tip;
        }

        public int getTotal() {
            return total;
        }

        public Award getAward() {
            return award;
        }

        private String tip;
        private int total;
        private Award award;

    }
}
