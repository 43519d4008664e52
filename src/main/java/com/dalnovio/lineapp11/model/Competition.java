package com.dalnovio.lineapp11.model;

/**
 * A tournament of the squad feed; spinners show it through toString().
 */
public class Competition {
	private String id;
	private String name;

	public Competition(String id, String name) {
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
