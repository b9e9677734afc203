/*
 * Shows the service agreement: the layout from @ContentById supplies the action bar and text view,
 * and onCreate sets the bar title and fills the text from the protocol string resource.
 */
package com.meltara.bbus.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.view.ActionBar;

/**
 * 服务协议
 */
@ContentById(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {

	@ViewById(R.id.actionBar)
	ActionBar actionBar;
	@ViewById(R.id.content)
	TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("服务协议");
		content.setText(R.string.protocol);
	}
}
