/*
 * Read-only holder of an area's id, name and an isDef value kept as a String.
 */
package com.bradato.model;

public class Area {
	private int id;
	private String name;
	private String isDef;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsDef() {
		return isDef;
	}
}
