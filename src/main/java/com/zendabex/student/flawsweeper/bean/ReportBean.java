/*
 * Groups a report's wrong topics, a map of error-type keys to string lists, and a Reward, and
 * parcels all three. The map has no built-in Parcel form, so writeToParcel flattens it into a size
 * followed by key and list pairs, and the constructor rebuilds it from that layout. The order of
 * topics, then map, then reward must stay the same on both sides.
 */
package com.zendabex.student.flawsweeper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBean implements Parcelable {

    /**
     * Keys map to lists of strings; this may be null, and the parcel format keeps null apart from
     * an empty map.
     */
    private Map<String, List<String>> errorType;
    private Reward reward;
    private ArrayList<TopicBean> errorTopic;

    public ArrayList<TopicBean> getErrorTopic() {
        return errorTopic;
    }

    public Map<String, List<String>> getErrorType() {
        return errorType;
    }

    public Reward getReward() {
        return reward;
    }

    public void setErrorTopic(ArrayList<TopicBean> errorTopic) {
        this.errorTopic = errorTopic;
    }

    public void setErrorType(Map<String, List<String>> errorType) {
        this.errorType = errorType;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.errorTopic);
        // A size of -1 marks a null map, so the reader can restore null instead of an empty map. A
        // map with 2 entries writes 2, then key1, list1, key2, list2.
        dest.writeInt(this.errorType == null ? -1 : this.errorType.size());
        if (this.errorType != null) {
            for (Map.Entry<String, List<String>> entry : this.errorType.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        }
        dest.writeParcelable(this.reward, flags);
    }

    public ReportBean() {
    }

    protected ReportBean(Parcel in) {
        this.errorTopic = in.createTypedArrayList(TopicBean.CREATOR);
        int errorTypeSize = in.readInt();
        // A negative size gives a null map. The loop below then runs zero times, so put is never
        // called on null. A size of 0 gives an empty HashMap.
        this.errorType = errorTypeSize < 0 ? null : new HashMap<String, List<String>>(errorTypeSize);
        for (int i = 0; i < errorTypeSize; i++) {
            String key = in.readString();
            ArrayList<String> value = in.createStringArrayList();
            this.errorType.put(key, value);
        }
        // writeParcelable records the concrete class, so this reads back a Reward, or null if none
        // was written; the class loader lets the Reward class be found.
        this.reward = in.readParcelable(Reward.class.getClassLoader());
    }

    public static final Creator<ReportBean> CREATOR = new Creator<ReportBean>() {
        @Override
        public ReportBean createFromParcel(Parcel source) {
            return new ReportBean(source);
        }

        @Override
        public ReportBean[] newArray(int size) {
            return new ReportBean[size];
        }
    };
}
