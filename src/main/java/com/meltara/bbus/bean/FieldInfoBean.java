/*
 * Serializable holder for a list of District entries, each carrying a code, a display name and a
 * LAN authentication type as strings. Only the list and the District fields have getters;
 * successful and errorMsg have none.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：区域信息列表
 */
public class FieldInfoBean implements Serializable {

	private static final long serialVersionUID = 8816373419065246029L;

	private String successful;// 1：正常 0：异常
	private String errorMsg;// 异常时错误信息
	private List<District> districts;

	public List<District> getDistricts() {
		return districts;
	}

	public static class District implements Serializable {

		private static final long serialVersionUID = -6622718943065735460L;

		private String code;// 区域代码
		private String name;// 区域名称
		private String lanAuthType;// 宽带认证类型

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getLanAuthType() {
			return lanAuthType;
		}
	}
}
