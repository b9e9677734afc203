/*
 * One line inside a speed test list group: a description text and an int state.
 */
package com.meltara.bbus.model;

/**
 * 测速页面 ListItem-Item 类
 *
 */
public class SpeedListItemItem {
	
	public String itemDesc;
	
	public int itemState;
	
}
