/*
 * Two-outcome completion callback that FirstEnter uses to chain its steps after each request.
 */
package com.app.activity.tab.ts;

public interface CallBack {
	public void complete();
	public void fail();
}
