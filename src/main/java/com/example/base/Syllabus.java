package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable timetable entry: the lesson number and its course (list extra "course").
 * Fields go in the order lesson, course, and writeToParcel and the Parcel constructor must keep
 * the same order.
 */
public class Syllabus implements Parcelable {
	private String lesson;
	private String course;

	public Syllabus(String lesson, String course) {
		super();
		this.lesson = lesson;
		this.course = course;
	}

	public String getLesson() {
		return lesson;
	}

	public String getCourse() {
		return course;
	}

	public static final Parcelable.Creator<Syllabus> CREATOR = new Parcelable.Creator<Syllabus>() {
		@Override
		public Syllabus createFromParcel(Parcel source) {
			return new Syllabus(source);
		}

		@Override
		public Syllabus[] newArray(int size) {
			return new Syllabus[size];
		}
	};

	private Syllabus(Parcel in) {
		this.lesson = in.readString();
		this.course = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lesson);
		dest.writeString(course);
	}

}
