/*
 * Read-only holder of an instruction's numeric id and its name.
 */
package com.bradato.model;

public class Instruction {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
