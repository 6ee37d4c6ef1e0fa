/*
 * Demo item with a title, cover, URL and a selection flag, made Parcelable so it can be passed
 * through Android Parcels. writeToParcel writes the fields in the order title, cover, url, then
 * the flag as one byte, and the Parcel constructor and readFromParcel must read them back in
 * exactly that order.
 */
package com.zendabex.student.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PerformanceDemo implements Parcelable {
	private String title;
	private String cover;
	private String url;
	private boolean isSelected;

	public PerformanceDemo () {
	}

	public String getCover () {
		return cover;
	}

	public String getTitle () {
		return title;
	}

	public String getUrl () {
		return url;
	}

	public boolean isSelected () {
		return isSelected;
	}

	/**
	 * Refills an existing object from a Parcel using the same read order as the Parcel
	 * constructor; a different order would shift every later field into the wrong slot.
	 */
	public void readFromParcel (Parcel source) {
		//声明变量所在的分组要和写入时一致
		title = source.readString ();
		cover = source.readString ();
		url = source.readString ();
		// Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
		isSelected = source.readByte () != 0;
	}

	public void setCover (String cover) {
		this.cover = cover;
	}

	public void setSelected (boolean selected) {
		isSelected = selected;
	}

	public void setTitle (String title) {
		this.title = title;
	}

	public void setUrl (String url) {
		this.url = url;
	}

	/**
	 * 实现Creator接口。
	 */
	public static final Creator<PerformanceDemo> CREATOR = new Creator<PerformanceDemo> () {

		@Override
		public PerformanceDemo createFromParcel (Parcel source) {
			// Delegates to the protected Parcel constructor, so changes to the read order belong
			// there.
			return new PerformanceDemo (source);
		}

		@Override
		public PerformanceDemo[] newArray (int size) {
			return new PerformanceDemo[size];
		}
	};

	/**
	 * 实现实例化。
	 */

	protected PerformanceDemo (Parcel in) {
		title = in.readString ();
		cover = in.readString ();
		url = in.readString ();
		isSelected = in.readByte () != 0;
	}

	@Override
	public int describeContents () {
		// Returns 0 because no file descriptors are written, so no special content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		//将字符串写入进行
		dest.writeString (title);
		dest.writeString (cover);
		dest.writeString (url);
		dest.writeByte ((byte) (isSelected ? 1 : 0));
	}



}
