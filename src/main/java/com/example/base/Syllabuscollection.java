package com.example.base;

import java.util.HashMap;
import java.util.List;

/**
 * The timetable of one class of one school: weekhashMap maps the week day ("1".."7") to that
 * day's lessons.
 */
public class Syllabuscollection {
	private String clazz;
	private String school;
	private HashMap<String, List<Syllabus>> weekhashMap;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public HashMap<String, List<Syllabus>> getWeekhashMap() {
		return weekhashMap;
	}

	public void setWeekhashMap(HashMap<String, List<Syllabus>> weekhashMap) {
		this.weekhashMap = weekhashMap;
	}

}
