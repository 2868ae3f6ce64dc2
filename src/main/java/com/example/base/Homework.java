package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable homework entry (extra "homeworkitem"). url is the list image (the server's "thumb"),
 * orgimg the JSON array of original image URLs and audio the JSON array of {audiourl, duration}.
 * Fields go in the order finish, title, content, create, senduser, clazz, school, url, orgimg,
 * audio, and writeToParcel and the Parcel constructor must keep the same order.
 */
public class Homework implements Parcelable {
	private String finish;
	private String title;
	private String content;
	private String create;
	private String senduser;
	private String clazz;
	private String school;
	private String url;
	private String orgimg;
	private String audio;

	public Homework(String finish, String title, String content, String create, String senduser,
			String clazz, String school, String url, String orgimg, String audio) {
		super();
		this.finish = finish;
		this.title = title;
		this.content = content;
		this.create = create;
		this.senduser = senduser;
		this.clazz = clazz;
		this.school = school;
		this.url = url;
		this.orgimg = orgimg;
		this.audio = audio;
	}

	public String getFinish() {
		return finish;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate() {
		return create;
	}

	public String getSenduser() {
		return senduser;
	}

	public String getClazz() {
		return clazz;
	}

	public String getUrl() {
		return url;
	}

	public String getOrgimg() {
		return orgimg;
	}

	public String getAudio() {
		return audio;
	}

	public static final Parcelable.Creator<Homework> CREATOR = new Parcelable.Creator<Homework>() {
		@Override
		public Homework createFromParcel(Parcel source) {
			return new Homework(source);
		}

		@Override
		public Homework[] newArray(int size) {
			return new Homework[size];
		}
	};

	private Homework(Parcel in) {
		this.finish = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.create = in.readString();
		this.senduser = in.readString();
		this.clazz = in.readString();
		this.school = in.readString();
		this.url = in.readString();
		this.orgimg = in.readString();
		this.audio = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(finish);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(create);
		dest.writeString(senduser);
		dest.writeString(clazz);
		dest.writeString(school);
		dest.writeString(url);
		dest.writeString(orgimg);
		dest.writeString(audio);
	}

}
