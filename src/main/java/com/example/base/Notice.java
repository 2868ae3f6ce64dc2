package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable class notice (extra "noticeitem"). thumb and orgimg are JSON arrays of thumbnail and
 * original image URLs in the same order; audio is the notice's audio list, null when it has none.
 * Fields go in the order title, content, clazz, school, senduser, create, thumb, orgimg, audio, and
 * writeToParcel and the Parcel constructor must keep the same order.
 */
public class Notice implements Parcelable {
	private String title;
	private String content;
	private String clazz;
	private String school;
	private String senduser;
	private String create;
	private String thumb;
	private String orgimg;
	private String audio;

	public Notice(String title, String content, String clazz, String school, String senduser,
			String create, String thumb, String orgimg, String audio) {
		super();
		this.title = title;
		this.content = content;
		this.clazz = clazz;
		this.school = school;
		this.senduser = senduser;
		this.create = create;
		this.thumb = thumb;
		this.orgimg = orgimg;
		this.audio = audio;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getClazz() {
		return clazz;
	}

	public String getSenduser() {
		return senduser;
	}

	public String getCreate() {
		return create;
	}

	public String getThumb() {
		return thumb;
	}

	public String getOrgimg() {
		return orgimg;
	}

	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
		@Override
		public Notice createFromParcel(Parcel source) {
			return new Notice(source);
		}

		@Override
		public Notice[] newArray(int size) {
			return new Notice[size];
		}
	};

	private Notice(Parcel in) {
		this.title = in.readString();
		this.content = in.readString();
		this.clazz = in.readString();
		this.school = in.readString();
		this.senduser = in.readString();
		this.create = in.readString();
		this.thumb = in.readString();
		this.orgimg = in.readString();
		this.audio = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(clazz);
		dest.writeString(school);
		dest.writeString(senduser);
		dest.writeString(create);
		dest.writeString(thumb);
		dest.writeString(orgimg);
		dest.writeString(audio);
	}

}
