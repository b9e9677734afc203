/*
 * Serializable pair of phone number and password; MobileUtil's readListLoginedUser and
 * saveListLoginedUser store whole lists of it.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;

/**
 * 作用：登录过的用户（手机号、密码），以列表形式保存
 */
public class LoginedUser implements Serializable {

	private static final long serialVersionUID = -2614025360951367410L;

	private String phone = "";// 手机号
	private String pwd;// 密码

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
