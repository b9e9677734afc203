/*
 * Callback that takes a parent View through its single method, callback.
 */
package com.velrenex.demo;

import android.view.View;

public interface UMShareCallback { 
	void callback(View parent);
}
