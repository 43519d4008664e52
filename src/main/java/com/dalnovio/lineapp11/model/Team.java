package com.dalnovio.lineapp11.model;

/**
 * A team of a tournament; spinners show it through toString().
 */
public class Team {
	private String id;
	private String name;

	public Team(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
