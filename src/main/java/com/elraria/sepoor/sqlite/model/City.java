package com.elraria.sepoor.sqlite.model;

import com.google.gson.annotations.Expose;

/**
 * A row of the city table. Gson keys match the field names.
 */
public class City {
	@Expose
	private int id;
	@Expose
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
