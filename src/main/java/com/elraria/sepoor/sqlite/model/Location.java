/*
 * Holds one location row with its id, a station id and coordinates; a plain bean with no logic.
 */
package com.elraria.sepoor.sqlite.model;

import com.google.gson.annotations.Expose;

/**
 * A row of the location table. locationId holds the station_id column.
 */
public class Location {
	@Expose
	private int id;
	@Expose
	private int locationId;
	/**
	 * Latitude and longitude are kept as the strings sent, not parsed to numbers.
	 */
	@Expose
	private String lat;
	@Expose
	private String lon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Only a setter exists for this field; it is written when a row is read or stored.
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
