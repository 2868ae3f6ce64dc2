/*
 * Pairs a grade label with that grade's classes; ClassSelectAdapter uses one as a group and its
 * classes as the children.
 */
package com.example.base;

import java.util.List;

/**
 * The classes of one grade.
 */
public class GroupClazz {
	private String grade;
	private List<Clazz> clazzs;

	public GroupClazz(String grade, List<Clazz> clazzs) {
		super();
		this.grade = grade;
		this.clazzs = clazzs;
	}

	public String getGrade() {
		return grade;
	}

	public List<Clazz> getClazzs() {
		return clazzs;
	}

}
