/*
 * Serializable record for one terminal device, holding its name, MAC, type, block and online
 * flags, QoS up/down values and status, and traffic figures. All fields are public and set
 * directly.
 */
package com.meltara.bbus.model;

import java.io.Serializable;

/**
 * 终端 设备
 * 
 *
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = -3122724757847259779L;

	public String name;

	public long time;

	public String type;

	public int isBlock;

	public boolean rpt;

	public int onLine;

	public String mac;
	
	public long qosUp;
	
	public long qosDown;
	
	public int qosStatus;
	
	public long comId;

	public long lastTraffic;
	/**
	 * 当前上传下载流量
	 */
	public float traffic;

}
