/*
 * Plain data holder pairing a list of `KeyAndValue` zones with a `parentCode` string; it has no
 * logic beyond getters and setters.
 */
package com.zendabex.student.dialog.bean;

import java.util.List;

public class ZoneListBean {
    private String parentCode;
    private List<KeyAndValue> zones;

    public String getParentCode() {
        return parentCode;
    }

    public List<KeyAndValue> getZones() {
        return zones;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setZones(List<KeyAndValue> zones) {
        this.zones = zones;
    }
}
