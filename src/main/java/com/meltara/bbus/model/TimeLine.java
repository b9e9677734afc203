/*
 * Holds a pair of strings, onLine and offLine, with no parsing of its own.
 */
package com.meltara.bbus.model;

public class TimeLine {

	public String onLine;
	
	public String offLine;
	
}
