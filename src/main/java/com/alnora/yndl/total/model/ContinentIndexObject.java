package com.alnora.yndl.total.model;

/** One continent of assets/continents.json: the left-hand index of NewDestinationFragment. */
public class ContinentIndexObject {

	private String name;
	private int id;

	public ContinentIndexObject(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
