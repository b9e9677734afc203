/*
 * Serializable holder for one value-added service entry. It holds the name, code, detail text,
 * access URL, banner image value and position id, all as strings. It has plain getters, setters
 * and a toString that lists every field.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;

/**
 * 作用：增值服务bean
 */
public class BroadServiceBean implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7315901979791128631L;

	private String actName;
	private String actCode;
	private String actDetail;
	private String accessUrl;
	private String bannerImg4Andr;
	/**
	 * 开屏广告位id
	 */
	private String postionId;

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getActCode() {
		return actCode;
	}

	public void setActCode(String actCode) {
		this.actCode = actCode;
	}

	public String getActDetail() {
		return actDetail;
	}

	public void setActDetail(String actDetail) {
		this.actDetail = actDetail;
	}

	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public String getBannerImg4Andr() {
		return bannerImg4Andr;
	}

	public void setBannerImg4Andr(String bannerImg4Andr) {
		this.bannerImg4Andr = bannerImg4Andr;
	}

	/**
	 * Getter and setter follow the field spelling, giving a bean property named postionId.
	 */
	public String getPostionId() {
		return postionId;
	}

	public void setPostionId(String postionId) {
		this.postionId = postionId;
	}

	@Override
	public String toString() {
		// Prints all six fields, so the output always shows the whole entry, with null for any
		// that are unset.
		return "BroadServiceBean [actName=" + actName + ", actCode=" + actCode + ", actDetail=" + actDetail
				+ ", accessUrl=" + accessUrl + ", bannerImg4Andr=" + bannerImg4Andr + ", postionId=" + postionId + "]";
	}


}
