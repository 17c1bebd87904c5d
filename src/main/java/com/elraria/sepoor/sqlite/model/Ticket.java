/*
 * Holds a stored booking's code, route ends and departure as strings, with plain getters and
 * setters.
 */
package com.elraria.sepoor.sqlite.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A stored booking: its code, route and departure, as the ticket table keeps them.
 */
public class Ticket implements Serializable {
	@Expose
	private String code;
	@Expose
	private String from;
	@Expose
	private String to;
	/**
	 * Stays null when never set, as in the tests' stored ticket.
	 */
	@Expose
	private String depart;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}
}
