/*
 * Holds a friend group (id, name, portrait and its Friend list) and implements Parcelable so it
 * can travel in Intents and Bundles. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order: groupid, then the friends array, then groupname and portrait.
 * Reading rebuilds the friends into a new ArrayList.
 */
package com.example.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupFriends implements Parcelable {
	private String groupid;
	private ArrayList<Friend> friends;
	private String groupname;
	private String portrait;

	public GroupFriends(String groupid, ArrayList<Friend> friends, String groupname, String portrait) {
		super();
		this.groupid = groupid;
		this.friends = friends;
		this.groupname = groupname;
		this.portrait = portrait;
	}

	public GroupFriends() {
		super();
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public ArrayList<Friend> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friend> friends) {
		this.friends = friends;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<GroupFriends> CREATOR = new Parcelable.Creator<GroupFriends>() {
		@Override
		public GroupFriends createFromParcel(Parcel source) {
			return new GroupFriends(source);
		}

		@Override
		public GroupFriends[] newArray(int size) {
			return new GroupFriends[size];
		}
	};

	private GroupFriends(Parcel in) {
		this.groupid = in.readString();
		// Friend's class loader lets the framework find Friend's CREATOR while unparcelling each
		// element.
		Parcelable[] objects = in.readParcelableArray(Friend.class.getClassLoader());
		ArrayList<Friend> list = new ArrayList<Friend>();
		for (Parcelable parcelable : objects) {
			list.add((Friend) parcelable);
		}
		this.friends = list;

		this.groupname = in.readString();
		this.portrait = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupid);
		// friends must be non-null here, because toArray is called on it directly.
		dest.writeParcelableArray(friends.toArray(new Friend[friends.size()]), flags);
		dest.writeString(groupname);
		dest.writeString(portrait);
	}

}
