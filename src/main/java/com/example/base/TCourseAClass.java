package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable course a teacher gives in a class (list extra "courses"): the course's id and name,
 * the grade ("3年级") and the class ("5班").
 * Fields go in the order courseId, courseName, classGrade, clazz, and writeToParcel and the Parcel
 * constructor must keep the same order.
 */
public class TCourseAClass implements Parcelable {
	private String courseId;
	private String courseName;
	private String classGrade;
	private String clazz;

	public TCourseAClass(String courseId, String courseName, String classGrade, String clazz) {
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.classGrade = classGrade;
		this.clazz = clazz;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getClassGrade() {
		return classGrade;
	}

	public void setClassGrade(String classGrade) {
		this.classGrade = classGrade;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public static final Parcelable.Creator<TCourseAClass> CREATOR = new Parcelable.Creator<TCourseAClass>() {
		@Override
		public TCourseAClass createFromParcel(Parcel source) {
			return new TCourseAClass(source);
		}

		@Override
		public TCourseAClass[] newArray(int size) {
			return new TCourseAClass[size];
		}
	};

	private TCourseAClass(Parcel in) {
		this.courseId = in.readString();
		this.courseName = in.readString();
		this.classGrade = in.readString();
		this.clazz = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(courseId);
		dest.writeString(courseName);
		dest.writeString(classGrade);
		dest.writeString(clazz);
	}

}
