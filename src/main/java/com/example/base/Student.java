package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable student of a class (list extra "studentlist"). gender is the server's value,
 * "0" for a boy; getSex returns it.
 * Fields go in the order id, portrait, name, gender, and writeToParcel and the Parcel constructor
 * must keep the same order.
 */
public class Student implements Parcelable {
	private String id;
	private String portrait;
	private String name;
	private String gender;

	public Student(String id, String portrait, String name, String gender) {
		super();
		this.id = id;
		this.portrait = portrait;
		this.name = name;
		this.gender = gender;
	}

	public String getId() {
		return id;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return gender;
	}

	public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
		@Override
		public Student createFromParcel(Parcel source) {
			return new Student(source);
		}

		@Override
		public Student[] newArray(int size) {
			return new Student[size];
		}
	};

	private Student(Parcel in) {
		this.id = in.readString();
		this.portrait = in.readString();
		this.name = in.readString();
		this.gender = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(portrait);
		dest.writeString(name);
		dest.writeString(gender);
	}

}
