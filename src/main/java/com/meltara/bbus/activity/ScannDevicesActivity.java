/*
 * Scans devices on the current Wi-Fi network and lists them against records kept in a local
 * database, scoped by the router MAC. init reads the network info, calls updateTableDevice with no
 * device info, shows the stored list and then starts NetManager.getResult, which reports integer
 * values to handler. At certain values handler reloads the list and counts, and values of 100 or
 * more end the scan. The back key and the complete button set the shared NetManager.cancel flag
 * and drop pending messages, so late results do not update the screen.
 */
package com.meltara.bbus.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.adapter.DeviceListAdapter;
import com.meltara.bbus.base.BaseActivity;
import com.meltara.bbus.base.BaseApp;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.db.DBManager;
import com.meltara.bbus.core.util.MobileUtil;
import com.meltara.bbus.view.ScannView;
import com.tank.net.MarqueenTextView;
import com.tank.net.NetManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 扫描设备
 */
@ContentById(R.layout.activity_scann_devices)
public class ScannDevicesActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Tank_" + ScannDevicesActivity.class.getSimpleName();
	
	@ViewById(R.id.scannViewLayout)
	View scannViewLayout;
	
	@ViewById(R.id.deviceView)
	View deviceView;
	
	@ViewById(R.id.noWifiView)
	View noWifiView;
	
	@ViewById(R.id.scannView)
	ScannView scannView;
	
	@ViewById(R.id.deviceList)
	ListView deviceList;
	
	@ViewById(R.id.deviceNum)
	TextView deviceNum;
	
	@ViewById(R.id.totalDeviceNum)
	TextView totalDeviceNum;

	@ViewById(R.id.wifiName)
	MarqueenTextView wifiName;
	
	@ViewById(R.id.wifiIp)
	TextView wifiIp;
	
	@ViewById(click = "onClick" , value = R.id.compelete )
	Button compelete;
	
	private DeviceListAdapter deviceListAdapter;
	
	private DBManager dbHelper;
	
	private SQLiteDatabase db;
	
	/**
	 * Taken from the third comma-separated field of NetManager.getIp(this,1); every database query
	 * is scoped by it.
	 */
	private String router_mac;
	
	/**
	 * Codes 1314 and 520 have their own branches: 1314 stops the slide animation and refreshes the
	 * online count, and 520 hides the scan panel. Any other value goes to scannView.setResult, and
	 * at 3, 16, 46 and 100 the list and both counts are reloaded using the latest
	 * NetManager.getDevicesInfo.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1314){
				scannView.slide(false);
				deviceNum.setText(dbHelper.getOnlineDevices(db,router_mac)+"");
			}else if(msg.what == 520){
				scannViewLayout.setVisibility(View.GONE);
			}else{
				scannView.setResult(msg.what);
				if(msg.what == 3 || msg.what == 16 || msg.what == 46 || msg.what == 100){
					deviceListAdapter.setList(dbHelper.queryDeviceTable(db,NetManager.getDevicesInfo(ScannDevicesActivity.this),router_mac));
					deviceNum.setText(dbHelper.getOnlineDevices(db,router_mac)+"");
					totalDeviceNum.setText(dbHelper.getTotalDevice(db, router_mac)+"");
				}
				if(msg.what >= 100){
					// After a half-second pause, scannCompeleted receives the panel's negative
					// height along with this handler.
					SystemClock.sleep(500);
					NetManager.scannCompeleted(scannViewLayout,-scannViewLayout.getHeight(),handler);
				}
			}
		};
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * 初始化参数
	 */
	public void init(){
		((BaseApp)getApplication()).put(this);
		umengPush();
		// Cleared so a cancel left over from an earlier scan does not stop this one.
		NetManager.cancel = false;

		//wifiName 与wifiIp
		String ip_gate_name[] = NetManager.getIp(this,1).split(",");
		//wifi宽带的mac地址，存储在数据库用于区分不同路由器订阅信息
		router_mac = ip_gate_name[2].trim();
		
		//创建数据库
		dbHelper = new DBManager(this);
		//获取数据库实例
		if(db == null){
			db = dbHelper.getWritableDatabase();
		}
		//判断设备扫描情况，默认不在线转态
		dbHelper.updateTableDevice(db,null,router_mac);
		//绑定适配器
		deviceListAdapter = new DeviceListAdapter(this,dbHelper.queryDeviceTable(db, null,router_mac));
		deviceList.setAdapter(deviceListAdapter);
		//查询手机所有账户绑定相同路由器设备的总数
		totalDeviceNum.setText(dbHelper.getTotalDevice(db,router_mac)+"");
		// The online count starts at 0 until handler reports results.
		deviceNum.setText("0");
		
		if(ip_gate_name != null && NetManager.isWifiConnected(this)){
			// A quoted name shows only the text between its first pair of quotes.
			if(ip_gate_name[0].trim().contains("\"")){
				wifiName.setText(ip_gate_name[0].trim().split("\"")[1]);
			}else{
				wifiName.setText(ip_gate_name[0].trim());
			}
			wifiIp.setText(ip_gate_name[1]);
			scannView.slide(true);
			// Exceptions from starting the scan are only logged, leaving the scan view as it was.
			try {
				// 开始扫描
				NetManager.getResult(ScannDevicesActivity.this,handler);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}else{//没有连接wifi
			// Without Wi-Fi no scan is started; only the no-Wi-Fi view is shown.
			noWifiView.setVisibility(View.VISIBLE);
			deviceView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 启用消息推送
	 */
	private void umengPush()
	{
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
	}
	
	/**
	 * 按返回键中止扫描
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			NetManager.cancel = true;
			handler.removeCallbacksAndMessages(null);
		}
		// Back still reaches the default handling, so the activity closes after cancelling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭数据库
	 */
	private void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		dbHelper.close();
	}

	@Override 
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the scan view's resources when the screen is destroyed.
		scannView.recycleRes();
	}

	@Override
	public void onClick(View v) {
		MobileUtil.setEnable(v);
		// Cancels the scan before closing, as the back key does.
		NetManager.cancel = true;
		handler.removeCallbacksAndMessages(null);
		finish();
	}

}
