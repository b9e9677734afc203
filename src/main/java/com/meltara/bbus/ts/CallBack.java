package com.meltara.bbus.ts;

/**
 * complete reports a finished query and fail reports a failed one.
 */
public interface CallBack {
	/**
	 * 完成
	 */
	void complete();
	/**
	 * 失败 首页服务器查询失败
	 */
	void fail();
}
