/*
 * Update response in which result maps string keys to Version entries that each carry an info
 * text. Nothing is defaulted, so result, versions and info can each be null.
 */
package com.zendabex.student.dialog.bean;

import java.util.Map;

public class UpdateBean {
    private UpdateResult result;

    public UpdateResult getResult() {
        return result;
    }

    public static class UpdateResult {
        private Map<String, Version> versions;

        public Map<String, Version> getVersions() {
            return versions;
        }
    }

    public static class Version {
        private String info;

        public String getInfo() {
            return info;
        }
    }
}
