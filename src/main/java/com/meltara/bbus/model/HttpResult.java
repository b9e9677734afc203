/*
 * Serializable record of one slice of an HTTP speed test. It holds the minimum, average, maximum
 * and summed download and response-time figures, plus response counts and the success rate, as
 * public fields with no logic.
 */
package com.meltara.bbus.model;

import java.io.Serializable;

/**
 * Http测速结果表
 */
public class HttpResult implements Serializable {

	private static final long serialVersionUID = 7798562084237221321L;
	public Integer id;
	public String name;//下载文件名称，主要用于区分电信和联通
	public long time; //切片开始的时间点
	public int resultId;//主键ID
	public long minDownloadLength; // 最小下载速度
	public long avgDownloadLength;// 平均下载速度
	public long maxDownloadLength;// 最大下载速度
	public long sumDownloadLength;//该切片中测速文件的大小，主要用于计算总下载速度
	public String address;// 等待下载的地址
	public long minResponseTime;// 最小响应时间
	public long maxResponseTime;// 最大响应时间
	public long avgResponseTime;// 平均响应时间
	public long sumResponseTime;// 总响应时间
	public int sumResponseCount;// 总响应次数
	public int responseSuccessCount;// 响应成功次数
	public float responseSuccessRate;// 响应成功率
	
}
