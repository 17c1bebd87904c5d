package com.elraria.sepoor.sqlite.model;

import com.google.gson.annotations.Expose;

/**
 * A row of the station table. Gson also fills location from the web service's station entry.
 */
public class Station {
	@Expose
	private int id;
	@Expose
	private String text;
	@Expose
	private String code;
	@Expose
	private Location location;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Location getLocation() {
		return location;
	}
}
