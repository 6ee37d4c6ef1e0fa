/*
 * Plain data holder for province, city and zone lists of `KeyAndValue` pairs, plus a `check`
 * string. It has getters and setters only, no logic, and each list stays null until set.
 */
package com.zendabex.student.dialog.bean;

import java.util.List;

public class ZoneBean {

    private String check;
    private List<KeyAndValue> city;
    private List<KeyAndValue> province;
    private List<KeyAndValue> zone;

    public String getCheck() {
        return check;
    }

    public List<KeyAndValue> getCity() {
        return city;
    }

    public List<KeyAndValue> getProvince() {
        return province;
    }

    public List<KeyAndValue> getZone() {
        return zone;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setCity(List<KeyAndValue> city) {
        this.city = city;
    }

    public void setProvince(List<KeyAndValue> province) {
        this.province = province;
    }

    public void setZone(List<KeyAndValue> zone) {
        this.zone = zone;
    }
}
