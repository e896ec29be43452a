/*
 * Read-only holder of a form's id, name, varid1 and state, with state kept as a String.
 */
package com.bradato.model;

public class Form {
	private int id;
	private String name;
	private String varid1;
	private String state;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVarid1() {
		return varid1;
	}

	public String getState() {
		return state;
	}
}
