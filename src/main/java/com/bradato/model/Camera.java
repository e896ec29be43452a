/*
 * Connection settings for one camera, read-only except iLogID. type selects the SDK per its note.
 * ip and port are used on the local route, outport on the outside route, and subNumber is the
 * channel. iLogID keeps the login handle after connecting.
 */
package com.bradato.model;

public class Camera {
	private String name;
	private int type;// 0 大华, 1 海康
	private String userName;
	private String userPwd;
	private String ip;
	private int port;
	private int outport;
	private int subNumber;
	private int areaId;
	private int iLogID;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getOutport() {
		return outport;
	}

	public int getSubNumber() {
		return subNumber;
	}

	public int getAreaId() {
		return areaId;
	}

	public int getiLogID() {
		return iLogID;
	}

	public void setiLogID(int iLogID) {
		this.iLogID = iLogID;
	}
}
