/*
 * Holds a recognizer result: begin and end values, two further fields ls and sn, and a list of WS
 * entries. Each WS holds its own bg and a list of CW candidates, each a string w with a double
 * score sc.
 */
package com.zendabex.student.exam.bean;

import java.util.List;

public class MyRecognizerResult {

    //开始时间
    private int bg;
    //结束时间
    private int ed;
    private boolean ls;
    private int sn;

    /**
     * WS and CW are non-static inner classes, so each instance needs an enclosing
     * MyRecognizerResult.
     */
    private List<WS> ws;

    public int getBg() {
        return bg;
    }

    public int getEd() {
        return ed;
    }

    public int getSn() {
        return sn;
    }

    public List<WS> getWs() {
        return ws;
    }

    public boolean isLs() {
        return ls;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public void setEd(int ed) {
        this.ed = ed;
    }

    public void setLs(boolean ls) {
        this.ls = ls;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setWs(List<WS> ws) {
        this.ws = ws;
    }

    public class WS {
        /**
         * bg : 0
         * cw : [{"sc":0,"w":"天空"}]
         */

        private int bg;
        private List<CW> cw;

        public int getBg() {
            return bg;
        }

        public List<CW> getCw() {
            return cw;
        }

        public void setBg(int bg) {
            this.bg = bg;
        }

        public void setCw(List<CW> cw) {
            this.cw = cw;
        }
    }

    public class CW {
        /**
         * sc : 0
         * w : 天空
         */

        private double sc;
        private String w;

        public double getSc() {
            return sc;
        }

        public String getW() {
            return w;
        }

        public void setSc(double sc) {
            this.sc = sc;
        }

        public void setW(String w) {
            this.w = w;
        }

    }

}
