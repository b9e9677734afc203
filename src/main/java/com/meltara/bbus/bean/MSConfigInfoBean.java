/*
 * Serializable holder for a list of Conf entries, each a code with a URL, with successful and
 * errorMsg kept alongside but not exposed. toString prints all three fields, and the list's own
 * toString calls each Conf's toString, so logging the bean shows every code and URL.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：测速配置信息（测速说明、测速历史地址）
 */
public class MSConfigInfoBean implements Serializable {

	private static final long serialVersionUID = 6412890350476127413L;

	private String successful;// 1：正常 0：异常
	private String errorMsg;// 异常时错误信息
	private List<Conf> configs;

	public List<Conf> getConfigs() {
		return configs;
	}

	@Override
	public String toString() {
		return "MSConfigInfoBean [successful=" + successful + ", errorMsg=" + errorMsg + ", configs=" + configs + "]";
	}

	public static class Conf implements Serializable {

		private static final long serialVersionUID = -1290476516153684529L;

		private String code;// 配置代码
		private String url;// 配置地址

		public String getCode() {
			return code;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public String toString() {
			return "Conf [code=" + code + ", url=" + url + "]";
		}
	}
}
