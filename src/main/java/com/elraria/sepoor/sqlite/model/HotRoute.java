/*
 * Mirrors one row of hot_route, with an id, a route text and two name and code pairs, filled by
 * Gson through the field names. It has plain getters and setters and no logic.
 */
package com.elraria.sepoor.sqlite.model;

import com.google.gson.annotations.Expose;

/**
 * A row of the hot_route table, filled by Gson from the web service's "hot_routes" entries.
 */
public class HotRoute {
	@Expose
	private int id;
	@Expose
	private String route;
	@Expose
	private String nameA;
	@Expose
	private String codeA;
	@Expose
	private String nameB;
	@Expose
	private String codeB;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getNameA() {
		return nameA;
	}

	public void setNameA(String nameA) {
		this.nameA = nameA;
	}

	public String getCodeA() {
		return codeA;
	}

	public void setCodeA(String codeA) {
		this.codeA = codeA;
	}

	public String getNameB() {
		return nameB;
	}

	public void setNameB(String nameB) {
		this.nameB = nameB;
	}

	public String getCodeB() {
		return codeB;
	}

	public void setCodeB(String codeB) {
		this.codeB = codeB;
	}
}
