package com.example.base;

/**
 * One student's attendance for the day: inTime and outTime are the record times (epoch seconds as
 * text) of arriving and leaving, null until the matching record is seen.
 */
public class Attendance {
	private String id;
	private String name;
	private String inTime;
	private String outTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

}
