/*
 * Immutable pair of a user name and password, set once in the constructor and only read
 * afterwards.
 */
package com.nordanor.app.db;

/**
 * 登录过的用户（loginusertable 的一行）
 */
public class LoginUserInfo {
	private String username;
	private String password;

	public LoginUserInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
