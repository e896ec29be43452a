/*
 * Read-only event record. Besides the numeric id it carries eventId as a String, and the begin,
 * end and confirm times are all Strings, along with the confirming user's name.
 */
package com.bradato.model;

public class EventRecord {
	private int id;
	private String eventId;
	private String name;
	private String beginTime;
	private String endTime;
	private String confirmTime;
	private String confirmUser;

	public int getId() {
		return id;
	}

	public String getEventId() {
		return eventId;
	}

	public String getName() {
		return name;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public String getConfirmUser() {
		return confirmUser;
	}
}
