/*
 * Picks where ElasticInterpolator applies its oscillation: start, end, or both.
 */
package com.meltara.bbus.view;

/**
 * 反弹类型定义类
 * 
 */
public class EasingType {
	public enum Type{
		IN,
		OUT,
		INOUT
	}
}
