/*
 * Mutable record pairing an id and an integer flow reading with a date string and two medication
 * flags. Each constructor sets those five fields plus at most one of type or calendar, and leaves
 * the other at its default.
 */
package com.elnevel.data;

import java.util.Calendar;

public class ActivityData {
	public int id;
	public int pick_flow;
	public String date;
	public Calendar calendar;
	/**
	 * Starts as an empty string rather than null, so objects built without a type still read as
	 * "".
	 */
	public String type = "";
	public boolean medN;
	public boolean medR;

	public ActivityData(int id, int pick_flow, String date, boolean medN, boolean medR) {
		this.id = id;
		this.pick_flow = pick_flow;
		this.date = date;
		this.medN = medN;
		this.medR = medR;
	}

	public ActivityData(int id, int pick_flow, String date, String type, boolean medN, boolean medR) {
		this.id = id;
		this.pick_flow = pick_flow;
		this.date = date;
		this.type = type;
		this.medN = medN;
		this.medR = medR;
	}

	public ActivityData(int id, int pick_flow, String date, Calendar calendar, boolean medN, boolean medR) {
		this.id = id;
		this.pick_flow = pick_flow;
		this.date = date;
		this.calendar = calendar;
		this.medN = medN;
		this.medR = medR;
	}
}
