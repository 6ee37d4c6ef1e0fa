/*
 * Parcelable group of medals with a name, a jump value and the medal list. MedalBookActivity
 * builds one fragment per instance, either parsed from JSON or wrapped around a flat medal array.
 */
package com.zendabex.student.medal.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 勋章册的一组（一页）勋章
 */
public class MedalPageBean implements Parcelable {
    private String group_name;
    private String jump;
    /**
     * May be null when the JSON has no achievement key; MedalBookActivity skips such groups when
     * counting.
     */
    private ArrayList<MedalBean> achievement;

    protected MedalPageBean(Parcel in) {
        group_name = in.readString();
        jump = in.readString();
        // Mirrors writeToParcel: two strings, then the typed list. A null list written by
        // writeTypedList comes back as null.
        achievement = in.createTypedArrayList(MedalBean.CREATOR);
    }

    public static final Creator<MedalPageBean> CREATOR = new Creator<MedalPageBean>() {
        @Override
        public MedalPageBean createFromParcel(Parcel in) {
            return new MedalPageBean(in);
        }

        @Override
        public MedalPageBean[] newArray(int size) {
            return new MedalPageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(group_name);
        dest.writeString(jump);
        // Each medal is written through MedalBean.writeToParcel, so both classes' field orders
        // matter here.
        dest.writeTypedList(achievement);
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getJump() {
        return jump;
    }

    public ArrayList<MedalBean> getAchievement() {
        return achievement;
    }
}
