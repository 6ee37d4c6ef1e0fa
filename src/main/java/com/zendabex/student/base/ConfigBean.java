/*
 * Holds configuration values as plain properties: several string fields, an integer, and a nested
 * CheckResult that groups seven named Check entries, each pairing a check string with a url. It
 * has no logic beyond getters and setters, so every value is whatever the code that fills it
 * supplies. Fields that are never set stay null or 0.
 */
package com.zendabex.student.base;

public class ConfigBean {

    private String appweb;
    private String appweb_pre;
    private String upload;
    private String buy;
    private String help;
    private String agreement;
    private String privacy;
    private String showExam;
    /**
     * A whole number with no range enforced here; it is 0 when never set.
     */
    private int twice_like_coin;
    /**
     * The grouped check entries. Its accessors are named getCheck and setCheck although they carry
     * a CheckResult, while Check.getCheck returns a String, so the two are easy to confuse.
     */
    private CheckResult check;

    /**
     * An inner, non-static class, so creating it directly needs an enclosing ConfigBean instance.
     * frame has a getter but no setter, so it can only be filled by code that writes the field
     * directly.
     */
    public class CheckResult {
        private Check frame;

        private Check shop_conf;

        private Check item_conf;

        private Check glossary;

        private Check score_opt;

        private Check comment_conf;

        private Check china;

        public Check getFrame() {
            return frame;
        }

        public Check getShop_conf() {
            return shop_conf;
        }

        public void setShop_conf(Check shop_conf) {
            this.shop_conf = shop_conf;
        }

        public Check getItem_conf() {
            return item_conf;
        }

        public void setItem_conf(Check item_conf) {
            this.item_conf = item_conf;
        }

        public Check getGlossary() {
            return glossary;
        }

        public void setGlossary(Check glossary) {
            this.glossary = glossary;
        }

        public Check getScore_opt() {
            return score_opt;
        }

        public void setScore_opt(Check score_opt) {
            this.score_opt = score_opt;
        }

        public Check getComment_conf() {
            return comment_conf;
        }

        public void setComment_conf(Check comment_conf) {
            this.comment_conf = comment_conf;
        }

        public Check getChina() {
            return china;
        }

        public void setChina(Check china) {
            this.china = china;
        }
    }

    /**
     * Also an inner class bound to a ConfigBean instance. It pairs a check string, whose values
     * are not interpreted here, with a url.
     */
    public class Check {

        private String check;
        private String url;

        public String getCheck() {
            return check;
        }

        public void setCheck(String check) {
            this.check = check;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public String getAppweb() {
        return appweb;
    }

    public void setAppweb(String appweb) {
        this.appweb = appweb;
    }

    public String getAppweb_pre() {
        return appweb_pre;
    }

    public void setAppweb_pre(String appweb_pre) {
        this.appweb_pre = appweb_pre;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getShowExam() {
        return showExam;
    }

    public void setShowExam(String showExam) {
        this.showExam = showExam;
    }

    public int getTwice_like_coin() {
        return twice_like_coin;
    }

    public void setTwice_like_coin(int twice_like_coin) {
        this.twice_like_coin = twice_like_coin;
    }

    public CheckResult getCheck() {
        return check;
    }

    public void setCheck(CheckResult check) {
        this.check = check;
    }
}
