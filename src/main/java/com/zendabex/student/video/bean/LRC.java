/*
 * Holds one subtitle line (start time, duration, page, speaker role and text) and can travel
 * between components as a Parcelable. writeToParcel and the Parcel constructor handle the fields
 * in one fixed order (time, duration, page, role, content), and both must change together or
 * unparcelled values land in the wrong fields. The SpannableString is left out of the parcel, so a
 * copy read back has a null spannable.
 */
package com.zendabex.student.video.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

/**
 * 字幕中的一行：[mm:ss.xx](页){角色}内容
 */
public class LRC implements Parcelable {
    private int time;
    private int duration;
    /** 所在页，-1 表示未标页 */
    private int page = -1;
    private String role;
    private String content;
    /**
     * Kept out of writeToParcel; it has a getter but no setter in this class, so nothing here ever
     * gives it a value.
     */
    private transient SpannableString spannable;

    public LRC() {
    }

    protected LRC(Parcel in) {
        time = in.readInt();
        duration = in.readInt();
        page = in.readInt();
        role = in.readString();
        content = in.readString();
    }

    public static final Creator<LRC> CREATOR = new Creator<LRC>() {
        @Override
        public LRC createFromParcel(Parcel in) {
            return new LRC(in);
        }

        @Override
        public LRC[] newArray(int size) {
            return new LRC[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(duration);
        dest.writeInt(page);
        dest.writeString(role);
        dest.writeString(content);
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SpannableString getSpannable() {
        return spannable;
    }
}
