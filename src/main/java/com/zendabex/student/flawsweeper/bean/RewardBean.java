/*
 * Wraps a single Reward as its result and parcels it as one nested Parcelable.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardBean implements Parcelable {

    private Reward result;


    public Reward getResult() {
        return result;
    }

    public void setResult(Reward result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name before the Reward's own data, or a null marker
        // when result is null.
        dest.writeParcelable(this.result, flags);
    }

    public RewardBean() {
    }

    protected RewardBean(Parcel in) {
        // Reads back whatever writeParcelable stored, so a null result stays null after a round
        // trip.
        this.result = in.readParcelable(Reward.class.getClassLoader());
    }

    public static final Creator<RewardBean> CREATOR = new Creator<RewardBean>() {
        @Override
        public RewardBean createFromParcel(Parcel source) {
            return new RewardBean(source);
        }

        @Override
        public RewardBean[] newArray(int size) {
            return new RewardBean[size];
        }
    };


}
