/*
 * Carries one comment on a student between Android components as a Parcelable. Values are set only
 * by the public constructor or by the private Parcel constructor that CREATOR calls. There are no
 * setters, so an instance does not change after it is built.
 */
package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable comment on a student (extra "comment").
 * Fields go in the order content, clazz, school, student_name, senduser, create, and writeToParcel
 * and the Parcel constructor must keep the same order.
 */
public class Comment implements Parcelable {
	private String content;
	private String clazz;
	private String school;
	private String student_name;
	private String senduser;
	private String create;

	public Comment(String content, String clazz, String school, String student_name,
			String senduser, String create) {
		super();
		this.content = content;
		this.clazz = clazz;
		this.school = school;
		this.student_name = student_name;
		this.senduser = senduser;
		this.create = create;
	}

	public String getContent() {
		return content;
	}

	public String getClazz() {
		return clazz;
	}

	public String getSchool() {
		return school;
	}

	public String getStudent_name() {
		return student_name;
	}

	public String getSenduser() {
		return senduser;
	}

	public String getCreate() {
		return create;
	}

	/**
	 * The platform looks up a public static field with exactly this name to rebuild a Comment from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			// Returns an array of nulls for the platform to fill.
			return new Comment[size];
		}
	};

	/**
	 * Private so that only CREATOR builds from a Parcel; it reads one string per field, so a new
	 * field must be added here and in writeToParcel at the same position.
	 */
	private Comment(Parcel in) {
		this.content = in.readString();
		this.clazz = in.readString();
		this.school = in.readString();
		this.student_name = in.readString();
		this.senduser = in.readString();
		this.create = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString takes null and readString returns it as null, so fields that were never set
		// survive the round trip.
		dest.writeString(content);
		dest.writeString(clazz);
		dest.writeString(school);
		dest.writeString(student_name);
		dest.writeString(senduser);
		dest.writeString(create);
	}

}
