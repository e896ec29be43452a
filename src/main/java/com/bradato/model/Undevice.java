/*
 * Read-only device record. areaid, clasz, des and number are Strings. displayIns1 and displayIns2
 * are ints, with displayInsName1 and displayInsName2 as their name Strings.
 */
package com.bradato.model;

public class Undevice {
	private int id;
	private String name;
	private String areaid;
	private String clasz;
	private String des;
	private String number;
	private int displayIns1;
	private int displayIns2;
	private String displayInsName1;
	private String displayInsName2;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getClasz() {
		return clasz;
	}

	public String getDes() {
		return des;
	}

	public String getNumber() {
		return number;
	}

	public int getDisplayIns1() {
		return displayIns1;
	}

	public int getDisplayIns2() {
		return displayIns2;
	}

	public String getDisplayInsName1() {
		return displayInsName1;
	}

	public String getDisplayInsName2() {
		return displayInsName2;
	}
}
