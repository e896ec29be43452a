/*
 * Read-only record with id, name, param1, an int state and a list of Condtion entries; the list is
 * returned as is, not copied.
 */
package com.bradato.model;

import java.util.List;

public class DS {
	private int id;
	private String name;
	private String param1;
	private int state;
	private List<Condtion> condtions;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParam1() {
		return param1;
	}

	public int getState() {
		return state;
	}

	public List<Condtion> getCondtions() {
		return condtions;
	}
}
