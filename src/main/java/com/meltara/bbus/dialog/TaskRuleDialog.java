/*
 * Fixed-size dialog showing scrollable rule text with a single ok button that dismisses it.
 * Layout, sizing and view lookup happen in onCreate(), which the platform runs on the first
 * show(), so setRuleContent() has effect only after that point.
 */
package com.meltara.bbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltara.bbus.R;

public class TaskRuleDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView ok;
	private TextView ruleContent;

	public TaskRuleDialog(Context context) {
		super(context, R.style.TaskRuleDialog);
		this.context = context;
	}

	public TaskRuleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_rule_dialog_layout);
		setDialogSize();
		init();
	}

	private void init() {
		ruleContent = (TextView) findViewById(R.id.ruleContent);
		// ScrollingMovementMethod lets the TextView scroll long rules inside the fixed height.
		ruleContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(this);
	}

	public void setRuleContent(String rules) {
		// Before onCreate() ruleContent is null, and the text is dropped rather than stored.
		if (ruleContent != null) {
			ruleContent.setText(rules);
		}
	}

	private void setDialogSize() {
		WindowManager.LayoutParams dialogLayoutParams = getWindow().getAttributes();
		// Sizes are in dp: at density 2.0 the window becomes 600 by 510 pixels.
		dialogLayoutParams.width = (int) (300 * context.getResources()
				.getDisplayMetrics().density);
		dialogLayoutParams.height = (int) (255 * context.getResources()
				.getDisplayMetrics().density);
		getWindow().setAttributes(dialogLayoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			dismiss();
			break;

		default:
			break;
		}
	}
	
}
