package com.example.base;

import java.util.List;

/**
 * One class album post: who posted it, where and when, its description, its album id and its
 * pictures.
 */
public class WonderfulShow {
	private String id;
	private String teacherId;
	private String teacherName;
	private String address;
	private String sendTime;
	private String descrption;
	private List<Img> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public List<Img> getList() {
		return list;
	}

	public void setList(List<Img> list) {
		this.list = list;
	}

	/**
	 * One picture of the post: the original's URL (or, before posting, its local path) and the
	 * thumbnail's URL.
	 */
	public class Img {
		private String orginalPic;
		private String thumPic;

		public Img() {
		}

		public Img(String orginalPic, String thumPic) {
			this.orginalPic = orginalPic;
			this.thumPic = thumPic;
		}

		public String getOrginalPic() {
			return orginalPic;
		}

		public void setOrginalPic(String orginalPic) {
			this.orginalPic = orginalPic;
		}

		public String getThumPic() {
			return thumPic;
		}
	}
}
