/*
 * Plain serializable holder for one banner: its name, the image URL to display and the jump URL,
 * each with a getter and setter.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;

/**
 * 作用：Banner广告信息
 */
public class AdBean implements Serializable {

	private static final long serialVersionUID = -3062447615794925166L;

	private String name;// 广告名称
	private String imgUrl;// 图片地址
	private String jumpUrl;// 跳转地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
