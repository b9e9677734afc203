/*
 * Displays the layout from @ContentById, which holds the QR code image, and only sets the action
 * bar title in onCreate; nothing is passed in or read.
 */
package com.meltara.bbus.activity;

import android.os.Bundle;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.view.ActionBar;

/**
 * 二维码：显示二维码图片(qrcode_img)，返回键或标题栏返回关闭
 */
@ContentById(R.layout.activity_qrcode)
public class QrcodeActivity extends BaseActivity {

	@ViewById(R.id.actionBar)
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("二维码");
	}
}
