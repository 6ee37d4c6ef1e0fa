/*
 * Mutable string pair with k and v accessors; both start null.
 */
package com.zendabex.student.dialog.bean;

public class KeyAndValue {
    private String k;
    private String v;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
