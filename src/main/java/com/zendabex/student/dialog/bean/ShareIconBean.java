/*
 * Carries one share target (drawable resource id, label, `SHARE_MEDIA` platform) and can be passed
 * through a `Parcel`. `writeToParcel` and the `Parcel` constructor must keep the same field order:
 * pic, title, then type.
 */
package com.zendabex.student.dialog.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareIconBean implements Parcelable {
    private int pic;
    private String title;
    private SHARE_MEDIA type;

    public static final Parcelable.Creator<ShareIconBean> CREATOR = new Parcelable.Creator<ShareIconBean>() {

        @Override
        public ShareIconBean createFromParcel(Parcel source) {
            return new ShareIconBean(source);
        }

        @Override
        public ShareIconBean[] newArray(int size) {
            return new ShareIconBean[size];
        }

    };

    public int getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pic);
        dest.writeString(this.title);
        // The enum is written as its ordinal, or -1 for null. For example, ordinal 3 is read back
        // as `SHARE_MEDIA.values()[3]`, so the enum order must match on both sides.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    public ShareIconBean() {
    }

    public ShareIconBean(int pic, String title, SHARE_MEDIA type) {
        this.pic = pic;
        this.title = title;
        this.type = type;
    }

    protected ShareIconBean(Parcel in) {
        this.pic = in.readInt();
        this.title = in.readString();
        int tmpType = in.readInt();
        // -1 restores null; any other value indexes the enum's constants.
        this.type = tmpType == -1 ? null : SHARE_MEDIA.values()[tmpType];
    }

    public SHARE_MEDIA getType() {
        return type;
    }

    public void setType(SHARE_MEDIA type) {
        this.type = type;
    }
}
