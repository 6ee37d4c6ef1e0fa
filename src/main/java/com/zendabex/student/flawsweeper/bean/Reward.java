/*
 * Carries reward values as a current coin, experience and level, increases, extras, a level
 * increment, a tip and two long totals, and moves them through a Parcel. The fields are read and
 * written in a fixed order of eight ints, then the tip string, then the two longs. This order
 * differs from the declaration order, so writeToParcel and the Parcel constructor have to be
 * edited together.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {

    private String tip;
    private int cur_level;
    private int increase_exp;
    private int cur_coin;
    private int cur_exp;
    private int level_increment;
    private int increase_coin;

    private int extra_coin;
    private int extra_exp;

    /**
     * These two are package-private longs, unlike the private int fields above, so the totals can
     * exceed the int range; they are still parceled and read through their getters and setters.
     */
    long coin;
    long exp;

    public long getCoin() {
        return coin;
    }

    public int getCur_coin() {
        return cur_coin;
    }

    public int getCur_exp() {
        return cur_exp;
    }

    public int getCur_level() {
        return cur_level;
    }

    public long getExp() {
        return exp;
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

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setCur_coin(int cur_coin) {
        this.cur_coin = cur_coin;
    }

    public void setCur_exp(int cur_exp) {
        this.cur_exp = cur_exp;
    }

    public void setCur_level(int cur_level) {
        this.cur_level = cur_level;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public void setExtra_coin(int extra_coin) {
        this.extra_coin = extra_coin;
    }

    public void setExtra_exp(int extra_exp) {
        this.extra_exp = extra_exp;
    }

    public void setIncrease_coin(int increase_coin) {
        this.increase_coin = increase_coin;
    }

    public void setIncrease_exp(int increase_exp) {
        this.increase_exp = increase_exp;
    }

    public void setLevel_increment(int level_increment) {
        this.level_increment = level_increment;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public Reward() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight ints first, starting with cur_coin; cur_level is declared first but written third.
        dest.writeInt(this.cur_coin);
        dest.writeInt(this.cur_exp);
        dest.writeInt(this.cur_level);
        dest.writeInt(this.increase_coin);
        dest.writeInt(this.increase_exp);
        dest.writeInt(this.extra_coin);
        dest.writeInt(this.extra_exp);
        dest.writeInt(this.level_increment);
        // The tip string sits between the ints and the longs; a null tip round-trips as null.
        dest.writeString(this.tip);
        dest.writeLong(this.coin);
        dest.writeLong(this.exp);
    }

    /**
     * Mirrors writeToParcel step by step. Each readInt takes the next int in sequence, so a
     * mismatch would shift values between fields without any error.
     */
    protected Reward(Parcel in) {
        this.cur_coin = in.readInt();
        this.cur_exp=in.readInt();
        this.cur_level=in.readInt();
        this.increase_coin=in.readInt();
        this.increase_exp=in.readInt();
        this.extra_coin=in.readInt();
        this.extra_exp=in.readInt();
        this.level_increment=in.readInt();
        this.tip=in.readString();
        this.coin=in.readLong();
        this.exp=in.readLong();

    }

    /**
     * Used by RewardBean and ReportBean, which read a Reward through readParcelable with Reward's
     * class loader.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel source) {
            return new Reward(source);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
}
