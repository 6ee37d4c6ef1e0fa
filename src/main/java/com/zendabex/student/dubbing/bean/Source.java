/*
 * A dubbing segment: one subtitle line with its audio url, role, role avatars, duration and start
 * and end times in milliseconds. It implements Parcelable so segments can move between Android
 * components; the parcel carries every field except the local colored subtitle span.
 */
package com.zendabex.student.dubbing.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import java.util.List;

/**
 * 配音片段：一句字幕及其音频
 */
public class Source implements Parcelable {
    private String url;
    private String subtitle;
    private String role;
    private List<String> role_avatar;
    private int duration;
    private double start_ms;
    private double end_ms;
    /** 评测后着色的字幕，只在本地使用 */
    private transient SpannableString span;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together, or later values land in the wrong fields.
     */
    protected Source(Parcel in) {
        url = in.readString();
        subtitle = in.readString();
        role = in.readString();
        role_avatar = in.createStringArrayList();
        duration = in.readInt();
        start_ms = in.readDouble();
        end_ms = in.readDouble();
    }

    public static final Creator<Source> CREATOR = new Creator<Source>() {
        @Override
        public Source createFromParcel(Parcel in) {
            return new Source(in);
        }

        @Override
        public Source[] newArray(int size) {
            return new Source[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(subtitle);
        dest.writeString(role);
        dest.writeStringList(role_avatar);
        dest.writeInt(duration);
        dest.writeDouble(start_ms);
        dest.writeDouble(end_ms);
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getRole() {
        return role;
    }

    public List<String> getRole_avatar() {
        return role_avatar;
    }

    public int getDuration() {
        return duration;
    }

    public double getStart_ms() {
        return start_ms;
    }

    public double getEnd_ms() {
        return end_ms;
    }

    /**
     * span is transient and never written to the parcel, so a Source rebuilt from a Parcel returns
     * null here until setSpan is called again.
     */
    public SpannableString getSpan() {
        return span;
    }

    public void setSpan(SpannableString span) {
        this.span = span;
    }
}
