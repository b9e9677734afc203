package com.meltara.bbus.view;

/**
 * Supplies a wheel's items by index; getMaximumLength sizes its width.
 */
public interface WheelAdapter {

	/**
	 * 获取内容个数
	 * @return
	 */
	public int getItemsCount();
	
	/**
	 * 获取指定位置的item值
	 * @param index
	 * @return
	 */
	public String getItem(int index);

	/**
	 * 最大长度,用于宽度控制
	 * @return
	 */
	public int getMaximumLength();
}
