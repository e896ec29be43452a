/*
 * Read-only holder of a scene's id, name, areaid and img, the last two as Strings.
 */
package com.bradato.model;

public class Scene {
	private int id;
	private String name;
	private String areaid;
	private String img;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getImg() {
		return img;
	}
}
