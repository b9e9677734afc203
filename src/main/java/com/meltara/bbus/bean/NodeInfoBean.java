/*
 * Serializable holder for a channel ID and a list of Node entries, each with an ID, a region ID, a
 * download URL and a duration. Every value, including testSpeedTimes, is kept as a string, so
 * callers must parse the number themselves.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：测速节点信息
 */
public class NodeInfoBean implements Serializable {

	private static final long serialVersionUID = -5830771442936851874L;

	private String successful;// 1：正常 0：异常
	private String errorMsg;// 异常时错误信息
	private String passageId;// 通道ID
	private List<Node> nodes;

	public String getPassageId() {
		return passageId;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public static class Node implements Serializable {

		private static final long serialVersionUID = 2243655089710314936L;

		private String id;// 节点ID
		private String regionId;// 区域ID
		private String url;// 测速下载地址
		private String testSpeedTimes;// 测速时长（秒）

		public String getId() {
			return id;
		}

		public String getRegionId() {
			return regionId;
		}

		public String getUrl() {
			return url;
		}

		public String getTestSpeedTimes() {
			return testSpeedTimes;
		}
	}
}
