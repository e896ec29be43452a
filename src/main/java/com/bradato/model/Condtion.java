/*
 * One timing condition of a DS. type selects its kind per the note, and the year, month, week,
 * day, hour and minute parts are kept as separate ints.
 */
package com.bradato.model;

public class Condtion {
	private int type;// 0 每年, 1 每月, 2 每周, 3 每天, 4 每小时, 5 某日
	private int year;
	private int mouth;
	private int week;
	private int day;
	private int hour;
	private int min;

	public int getType() {
		return type;
	}

	public int getYear() {
		return year;
	}

	public int getMouth() {
		return mouth;
	}

	public int getWeek() {
		return week;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMin() {
		return min;
	}
}
