/*
 * Read-only row carrying formid, date and three values, all kept as Strings.
 */
package com.bradato.model;

public class FormRecord {
	private String formid;
	private String date;
	private String value1;
	private String value2;
	private String value3;

	public String getFormid() {
		return formid;
	}

	public String getDate() {
		return date;
	}

	public String getValue1() {
		return value1;
	}

	public String getValue2() {
		return value2;
	}

	public String getValue3() {
		return value3;
	}
}
