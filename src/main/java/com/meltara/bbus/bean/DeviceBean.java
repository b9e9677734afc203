/*
 * Serializable holder for one device on the local network, with id, name, MAC, IP and online flag.
 * DeviceListAdapter reads the name, MAC and online flag to draw its rows.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;

/**
 * 作用：局域网设备信息
 */
public class DeviceBean implements Serializable {

	private static final long serialVersionUID = 4721950328861409753L;

	private int id;
	private String device_name;// 设备名称
	private String device_mac;// 设备MAC
	private String device_ip;// 设备IP
	/**
	 * DeviceListAdapter shows the online icon only for 1 and draws every other value as offline.
	 */
	private int online;// 1：在线 0：离线

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getDevice_mac() {
		return device_mac;
	}

	public void setDevice_mac(String device_mac) {
		this.device_mac = device_mac;
	}

	public String getDevice_ip() {
		return device_ip;
	}

	public void setDevice_ip(String device_ip) {
		this.device_ip = device_ip;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
