/*
 * Holds an err code and a list of YLUserInfo, which getUserInfo and setUserInfo read and write
 * through the userInfoList field.
 */
package com.brinelor.robot.model;

import java.util.List;

public class YLUserInfoBean {
	private int err;
	private List<YLUserInfo> userInfoList;

	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}

	public List<YLUserInfo> getUserInfo() {
		return userInfoList;
	}

	public void setUserInfo(List<YLUserInfo> userInfo) {
		this.userInfoList = userInfo;
	}

}
