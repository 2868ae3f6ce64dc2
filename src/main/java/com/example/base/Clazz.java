package com.example.base;

/**
 * A class of a school: its id, its grade ("3年级") and its class name within the grade ("5班").
 */
public class Clazz {
	private String id;
	private String grade;
	private String clazz;

	public Clazz(String id, String grade, String clazz) {
		super();
		this.id = id;
		this.grade = grade;
		this.clazz = clazz;
	}

	public String getId() {
		return id;
	}

	public String getGrade() {
		return grade;
	}

	public String getClazz() {
		return clazz;
	}

}
