package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable chat contact. fId is the chat id (the mobile number), fName the shown name, fPname
 * a parent's child name, portrait the portrait URL. isTeacher is 0 for a parent; teachers keep
 * the default 1. Fields go in the order fId, fName, fPname, portrait, isTeacher, and
 * writeToParcel and the Parcel constructor must keep the same order.
 */
public class Friend implements Parcelable {
	private String fId;
	private String fName;
	private String fPname;
	private String portrait;
	private int isTeacher = 1;

	public Friend() {
		super();
	}

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public void setfPname(String fPname) {
		this.fPname = fPname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setIsTeacher(int isTeacher) {
		this.isTeacher = isTeacher;
	}

	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		@Override
		public Friend createFromParcel(Parcel source) {
			return new Friend(source);
		}

		@Override
		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};

	private Friend(Parcel in) {
		this.fId = in.readString();
		this.fName = in.readString();
		this.fPname = in.readString();
		this.portrait = in.readString();
		this.isTeacher = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fId);
		dest.writeString(fName);
		dest.writeString(fPname);
		dest.writeString(portrait);
		dest.writeInt(isTeacher);
	}

}
