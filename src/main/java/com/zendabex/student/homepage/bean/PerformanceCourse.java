/*
 * Read-only course record with number, name, cover and level as strings and total as an int that
 * reads 0 when absent. Because number is a String, sorting by it is textual: "10" sorts before
 * "9".
 */
package com.zendabex.student.homepage.bean;

public class PerformanceCourse {
    private String number;
    private String name;
    private String cover;
    private String level;
    private int total;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getLevel() {
        return level;
    }

    public int getTotal() {
        return total;
    }
}
