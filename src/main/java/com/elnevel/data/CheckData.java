/*
 * Mutable record of an id, a date string and points. The type and mail fields stay empty string
 * and false unless the longer constructors set them.
 */
package com.elnevel.data;

import java.util.Date;

public class CheckData {
	public int id;
	public String date;
	public int points;
	public String type = "";

	public boolean mail = false;

	public CheckData(int id, String date, int points) {
		this.id = id;
		this.date = date;
		this.points = points;
	}

	public CheckData(int id, String date, int points, String type) {
		this.id = id;
		this.date = date;
		this.points = points;
		this.type = type;
	}

	public CheckData(int id, String date, int points, String type, boolean mail) {
		this.id = id;
		this.date = date;
		this.points = points;
		this.type = type;
		this.mail = mail;
	}

	/**
	 * Expects date to hold epoch milliseconds as a decimal string; any other text makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public Date getDate() {
		return new Date(Long.parseLong(date));
	}
}
