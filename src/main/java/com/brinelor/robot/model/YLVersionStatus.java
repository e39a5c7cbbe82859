/*
 * Holds a version string together with the ints id and ka; id starts at 1007 unless setId replaces
 * it.
 */
package com.brinelor.robot.model;

public class YLVersionStatus {
	private int id = 1007;
	private int ka;
	/** 版本信息 */
	private String ver;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getKa() {
		return ka;
	}

	public void setKa(int ka) {
		this.ka = ka;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

}
