/*
 * Holds a student's roll card as free-text fields with getters and setters, plus a list of family
 * members. Nothing here parses or checks the values.
 */
package com.example.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A student's school roll card. shipList holds the family members; it starts as an empty list
 * that can be added to, so the card can be filled in before anything is loaded.
 */
public class SchoolRollInfo {
	/**
	 * Every text field is null until its setter runs; only shipList has a starting value.
	 */
	private String name;
	private String birthday;
	private String mobile;
	private String idCard;
	private String portrait;
	private String familyAddress;
	private String familyOrigin;
	private String toSchoolTime;
	private String gender;
	private String nation;
	private String policeStation;
	/**
	 * getShipList returns this list itself, not a copy, so adding to the returned list changes the
	 * card. Entries are of a non-static inner class, so each one is created from a card, as
	 * card.new FamilyRelationShip(), and keeps a reference to that card.
	 */
	private List<FamilyRelationShip> shipList = new ArrayList<FamilyRelationShip>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getFamilyAddress() {
		return familyAddress;
	}

	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}

	public String getFamilyOrigin() {
		return familyOrigin;
	}

	public void setFamilyOrigin(String familyOrigin) {
		this.familyOrigin = familyOrigin;
	}

	public String getToSchoolTime() {
		return toSchoolTime;
	}

	public void setToSchoolTime(String toSchoolTime) {
		this.toSchoolTime = toSchoolTime;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getPoliceStation() {
		return policeStation;
	}

	public void setPoliceStation(String policeStation) {
		this.policeStation = policeStation;
	}

	public List<FamilyRelationShip> getShipList() {
		return shipList;
	}

	/**
	 * Replaces the list object instead of copying into it; after setShipList(null), getShipList
	 * returns null.
	 */
	public void setShipList(List<FamilyRelationShip> shipList) {
		this.shipList = shipList;
	}

	/**
	 * One family member on the card: name, age, work and relation to the student.
	 */
	public class FamilyRelationShip {
		/**
		 * Like the card's own fields, these stay null until set.
		 */
		private String name;
		private String age;
		private String work;
		private String raletion;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getWork() {
			return work;
		}

		public void setWork(String work) {
			this.work = work;
		}

		public String getRaletion() {
			return raletion;
		}

		public void setRaletion(String raletion) {
			this.raletion = raletion;
		}
	}
}
