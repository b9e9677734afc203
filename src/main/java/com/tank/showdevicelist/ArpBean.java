/*
 * Holds one complete ARP entry as NetManager.getDevicesInfo builds it. The IP address, hardware
 * address and interface are set once and are only read after that.
 */
package com.tank.showdevicelist;

/**
 * ARP表(/proc/net/arp)中的一条记录
 */
public class ArpBean {

	private String ipAddresss;
	private String hwAddress;
	private String device;

	public ArpBean(String ipAddresss, String hwAddress, String device) {
		this.ipAddresss = ipAddresss;
		this.hwAddress = hwAddress;
		this.device = device;
	}

	public String getIpAddresss() {
		return ipAddresss;
	}

	public String getHwAddress() {
		return hwAddress;
	}

	/**
	 * 所在网卡名，如wlan0
	 */
	public String getDevice() {
		return device;
	}
}
