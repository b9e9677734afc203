/*
 * Serializable time package record holding a name, a price, a mins count and a description, all as
 * public fields.
 */
package com.meltara.bbus.model;

import java.io.Serializable;

/**
 * 时长套餐
 * 
 *
 */
public class TimePackage implements Serializable {

	private static final long serialVersionUID = 7690890024958753061L;
	
	public String name;
	
	public float price;
	
	public long mins;

	public String describe;

	
	
}
