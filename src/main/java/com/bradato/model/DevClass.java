/*
 * Read-only holder of a device class's id, name and icon string.
 */
package com.bradato.model;

public class DevClass {
	private int id;
	private String name;
	private String icon;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
