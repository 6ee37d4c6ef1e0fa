/*
 * Wrapper whose result holds two boolean flags, qq and weixin, both false until set.
 */
package com.zendabex.student.homepage.bean;

public class ThridStatusBean {

    private ThridStatus result;

    public ThridStatus getResult() {
        return result;
    }

    public void setResult(ThridStatus result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so each ThridStatus instance needs an enclosing ThridStatusBean
     * instance.
     */
    public  class ThridStatus {

        private boolean qq;
        private boolean weixin;

        public boolean isQq() {
            return qq;
        }

        public boolean isWeixin() {
            return weixin;
        }

        public void setQq(boolean qq) {
            this.qq = qq;
        }

        public void setWeixin(boolean weixin) {
            this.weixin = weixin;
        }
    }
}
