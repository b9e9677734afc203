/*
 * One group row of the speed test list, with a title, a state code and its sub-items. The sub-item
 * list starts empty, so callers can append without a null check.
 */
package com.meltara.bbus.model;

import java.util.ArrayList;

/**
 * 测速页面 ListItem 类
 *
 */
public class SpeedListItem {
	
	public String listTitle;
	
	public ArrayList<SpeedListItemItem> itemDescs;
	
	public int listState;
	
	public SpeedListItem() {
		itemDescs = new ArrayList<SpeedListItemItem>();
	}
}
