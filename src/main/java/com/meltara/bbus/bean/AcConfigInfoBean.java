/*
 * Serializable holder for a list of Conf entries, each pairing a code with a URL plus a charFlag.
 * Only configs and the Conf code and URL have getters; successful, errorMsg and charFlag have no
 * accessors here.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：活动配置信息（各配置项代码和地址），保存在acconfig_file中
 */
public class AcConfigInfoBean implements Serializable {

	private static final long serialVersionUID = 3527094681127509531L;

	private String successful;// 1：正常 0：异常
	private String errorMsg;// 异常时错误信息
	private List<Conf> configs;

	public List<Conf> getConfigs() {
		return configs;
	}

	/**
	 * 单个配置项。XML中的<char>由解析时映射到charFlag
	 */
	public static class Conf implements Serializable {

		private static final long serialVersionUID = -4170912385541196215L;

		private String code;// 配置代码
		private String url;// 配置地址
		private String charFlag;// 附加信息（XML元素名char）

		public String getCode() {
			return code;
		}

		public String getUrl() {
			return url;
		}
	}
}
