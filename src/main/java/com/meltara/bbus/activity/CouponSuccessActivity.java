/*
 * Shows the boost time granted by a redeemed coupon. It reads the minute count from the "timeNum"
 * extra and formats it as minutes, whole hours, or hours plus minutes. An empty value shows a
 * toast, and a non-numeric value is only logged, leaving the text view as laid out. The push agent
 * starts only when an intent is present, and analytics receives resume and pause.
 */
package com.meltara.bbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.meltara.bbus.core.util.MobileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 获取优惠券成功 详情
 */
public class CouponSuccessActivity extends BaseActivity{
	
	private static final String TAG = "Tank_" + CouponSuccessActivity.class.getSimpleName();
	private String timeNum;// 免费用时时长（分钟）
	private TextView time;// 这个总时间
	private TextView time_inside;// 使用显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_success);
		init();
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		if (getIntent() != null) {
			timeNum = getIntent().getExtras().getString("timeNum");
			
			time_inside = (TextView) findViewById(R.id.time_inside);
			time = (TextView) findViewById(R.id.time);
			
			if (!TextUtils.isEmpty(timeNum)) {
				try {
					int time_sum = Integer.parseInt(timeNum);
					// For example, 45 shows 45 minutes, 120 shows 2 hours, and 135 shows 2 hours
					// 15 minutes (135 / 60 = 2, remainder 15).
					if (time_sum < 60) {
						time.setText("恭喜您获得" + time_sum + "分钟提速时间");
					}else{
						if (time_sum % 60 == 0) {
							time.setText("恭喜您获得" + time_sum / 60 + "小时提速时间");
						}else{
							time.setText("恭喜您获得" + time_sum / 60 + "小时" + time_sum % 60 + "分钟提速时间");
						}
					}
					}catch (Exception e) {
						// A value that fails to parse is only logged, and the time view keeps its
						// layout text.
						LogManager.log(LogType.E, TAG, "转化通过优惠券获取提速时间异常");
					}
			}else{
				MobileUtil.showToast(this, "通过优惠券获取提速时间异常");
			}
			umengPush();
		}
	}
	/**
	 * 初始化友盟
	 */
	private void umengPush() {
		PushAgent mPushAgent = PushAgent.getInstance(CouponSuccessActivity.this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
