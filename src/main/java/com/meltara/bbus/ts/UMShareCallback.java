/*
 * Single-method callback that receives a View when invoked.
 */
package com.meltara.bbus.ts;

import android.view.View;

public interface UMShareCallback {
    public void callback(View view);
}
