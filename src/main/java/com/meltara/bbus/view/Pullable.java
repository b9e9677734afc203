package com.meltara.bbus.view;

public interface Pullable
{
	 /**
     * 判断是否可以滑动
     * @return true是 false否
     */
    boolean canPullDown();
    
    /**
     * Same as canPullDown, for the upward direction.
     */
    boolean canPullUp();
}
