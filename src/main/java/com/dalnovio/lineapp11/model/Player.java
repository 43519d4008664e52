package com.dalnovio.lineapp11.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player of the squad feed, or one named by hand on the pitch. Every field starts empty. It
 * travels between screens as a Parcelable under the "PLAYER" extra.
 */
public class Player implements Parcelable, Comparable<Player> {

	/**
	 * Position labels in the order a squad is listed, as getPosition maps the feed's G, D, M, F.
	 */
	private static final String[] POSITION_ORDER = {"Goalkeeper", "Defender", "Midfielder", "Foward"};

	private String name = "";
	private String squadNo = "";
	private String position = "";
	private String pob = "";
	private String dob = "";
	private String nationality = "";
	private String photo = "";
	private String height = "";

	public Player() {
	}

	public Player(String name, String squadNo) {
		this.name = name;
		this.squadNo = squadNo;
	}

	public Player(String name, String squadNo, String position, String pob, String dob, String nationality,
			String photo, String height) {
		this(name, squadNo);
		this.position = position;
		this.pob = pob;
		this.dob = dob;
		this.nationality = nationality;
		this.photo = photo;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSquadNo() {
		return squadNo;
	}

	public void setSquadNo(String squadNo) {
		this.squadNo = squadNo;
	}

	public String getPosition() {
		return position;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	/**
	 * By position group (an unknown position last), then by squad number (a number that does not
	 * parse last), so that each group of a sorted squad stands together.
	 */
	@Override
	public int compareTo(Player other) {
		int byPosition = Integer.compare(positionRank(position), positionRank(other.position));
		if (byPosition != 0) {
			return byPosition;
		}
		return Integer.compare(squadNoRank(squadNo), squadNoRank(other.squadNo));
	}

	private static int positionRank(String position) {
		for (int i = 0; i < POSITION_ORDER.length; i++) {
			if (POSITION_ORDER[i].equals(position)) {
				return i;
			}
		}
		return POSITION_ORDER.length;
	}

	private static int squadNoRank(String squadNo) {
		try {
			return Integer.parseInt(squadNo);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(squadNo);
		out.writeString(position);
		out.writeString(pob);
		out.writeString(dob);
		out.writeString(nationality);
		out.writeString(photo);
		out.writeString(height);
	}

	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		@Override
		public Player createFromParcel(Parcel in) {
			return new Player(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public Player[] newArray(int size) {
			return new Player[size];
		}
	};
}
