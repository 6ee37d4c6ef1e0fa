/*
 * Parcelable medal record carrying description, image and voice references, a count, progress
 * against a total, award time and unlocked and new flags. It has no setters, so values come either
 * from JSON through GsonUtils, as MedalBookActivity does via MedalPageBean, or from a Parcel. The
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.zendabex.student.medal.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 勋章
 */
public class MedalBean implements Parcelable {
    private String desc;
    private String image;
    private String voice;
    private int num;
    private int progress;
    /**
     * Upper bound for progress, read alongside it.
     */
    private int total_progress;
    private long award_time;
    private boolean unlocked;
    private boolean isNew;

    /**
     * The read order must match writeToParcel field for field. Inserting or reordering a field on
     * only one side shifts every later value.
     */
    protected MedalBean(Parcel in) {
        desc = in.readString();
        image = in.readString();
        voice = in.readString();
        num = in.readInt();
        progress = in.readInt();
        total_progress = in.readInt();
        award_time = in.readLong();
        // Booleans travel as one byte each; any non-zero byte reads back as true.
        unlocked = in.readByte() != 0;
        isNew = in.readByte() != 0;
    }

    /**
     * Static CREATOR is how Parcel and MedalPageBean's createTypedArrayList rebuild instances.
     */
    public static final Creator<MedalBean> CREATOR = new Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel in) {
            return new MedalBean(in);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(image);
        dest.writeString(voice);
        dest.writeInt(num);
        dest.writeInt(progress);
        dest.writeInt(total_progress);
        dest.writeLong(award_time);
        dest.writeByte((byte) (unlocked ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getVoice() {
        return voice;
    }

    public int getNum() {
        return num;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal_progress() {
        return total_progress;
    }

    public long getAward_time() {
        return award_time;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isNew() {
        return isNew;
    }
}
