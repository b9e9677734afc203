/*
 * Keeps a SQLite table of devices seen under each router, identified by device MAC plus router
 * MAC, and answers count and list queries for one router at a time. queryDeviceTable drives the
 * flow: for each ARP entry it asks isDeviceExist, then either marks the row online through
 * updateTableDevice or inserts it through insertDevice, and finally reads every row for that
 * router back as DeviceBean objects. A router or device MAC of ":::::" is treated as no address,
 * so counts return 0 and no row is inserted for it.
 */
package com.meltara.bbus.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltara.bbus.bean.DeviceBean;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;
import com.tank.showdevicelist.ArpBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Column order in the create statement (id, device_name, device_mac, device_ip, online,
 * router_mac) is what queryDeviceTable's positional getInt/getString indices rely on; online is
 * stored as the text '1' or '0'.
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String TAG = "Tank_"+DBManager.class.getSimpleName(); 
	// 数据库名称
	private static final String DB_NAME = "db_sqlite.db";

	// 数据库版本号为1
	private static final int DB_VERSION = 1;

	// 表格名称
	private static final String TABLE_DEVICES = "devices_list";

	// 创建表格SQL
	private static final String SQL_CREATE_TABLE_DEVICES = "create table "
			+ TABLE_DEVICES
			+ "(id integer primary key AUTOINCREMENT,device_name text,"
			+ "device_mac text,device_ip text,online text,router_mac text)";

	// 删除表格SQL
	private static final String SQL_DELETE_TABLE_DEVICES = "drop table if exists "
			+ TABLE_DEVICES;

	public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	/**
	 * 指定数据库名称以及版本,创建一个数据库管理对象
	 * @param context 上下文句柄(Activity等)
	 */
	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_DEVICES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_TABLE_DEVICES);
		onCreate(db);
	}

	/**
	 * 查询设备总数
	 */
	public int getTotalDevice(SQLiteDatabase db,String router_mac) {
		int result=0;
		Cursor c = null;
		try {
			if(":::::".equals(router_mac)) {
				LogManager.log(LogType.E,TAG,"router_mac==':::::'");
				return result;
			}
			
			String sql="select count("+"*"+") from " + TABLE_DEVICES+" where router_mac=?";
			c=db.rawQuery(sql, new String[] { String.valueOf(router_mac) });
			// count(*) always yields one row, so a result of 0 means no matching rows, the
			// placeholder router, or a query error that was logged.
			if (c.moveToNext()) {
				result=c.getInt(0);
			}
		}
		catch(Exception e) {
			LogManager.log(LogType.E,TAG,"Exception-->"+e.getMessage());
		}
		finally {
			if(c!=null)
				c.close();
		}
		return result;
	}

	/**
	 * 插入一条设备
	 */
	public long insertDevice(SQLiteDatabase db, Map<String, String> values) {
		long result = 0;
		Set<String> keys = values.keySet();

		// Each map key must be a column name of devices_list, and every value goes in as a string,
		// so online is stored as "1" rather than the number 1.
		ContentValues map = new ContentValues();
		for (String key : keys) {
			map.put(key, values.get(key));
		}

		result = db.insert(TABLE_DEVICES, null, map);
		return result;
	}

	/**
	 * 判断设备mac在该路由器下是否存在
	 */
	public boolean isDeviceExist(SQLiteDatabase db, String mac,String router_mac) {
		Cursor c = null;
		boolean exists = false;
		try {
			if(":::::".equals(mac)||":::::".equals(router_mac)) {
				LogManager.log(LogType.E,TAG,"mac==':::::'");
				// A placeholder MAC is never stored: answering "exists" keeps queryDeviceTable from
				// inserting the same device again on every refresh.
				return true;
			}
			
			String sql = "select " + "id" + " from " + TABLE_DEVICES
					+ " where device_mac=? and router_mac=?";
			c = db.rawQuery(sql, new String[] { String.valueOf(mac), String.valueOf(router_mac) });
			if (c.moveToNext()) {
				exists = true;
			}
		}
		catch(Exception e) {
			LogManager.log(LogType.E,TAG,"Exception-->"+e.getMessage());
		}
		finally {
			if(c!=null)
				c.close();
		}
		
		return exists;
	}
	
	public List<DeviceBean> queryDeviceTable(SQLiteDatabase db,List<ArpBean> macs,String router_mac) {
		if(macs!=null) {
			for (ArpBean deviceMac : macs) {
				// The hardware address is trimmed for both the lookup and the insert, so stored
				// MACs match later lookups. An existing row is only switched to online='1'; its
				// name and IP are not refreshed.
				if (isDeviceExist(db, deviceMac.getHwAddress().trim(),router_mac)) {
					updateTableDevice(db,deviceMac.getHwAddress().trim(),router_mac);
					}
					else {
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("device_name", deviceMac.getDevice().trim());
						map.put("device_mac", deviceMac.getHwAddress().trim());
						map.put("device_ip", deviceMac.getIpAddresss().trim());
						map.put("online", "1");
						map.put("router_mac", router_mac);
						insertDevice(db, map);
					}
				}
		}

		List<DeviceBean> list=new ArrayList<DeviceBean>();
		Cursor c = null;
		// Ordering the text column descending puts '1' rows ahead of '0' rows, so online devices
		// come first.
		String sql = "select * from "+ TABLE_DEVICES+ " where router_mac=? order by online desc";
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(router_mac) });
			while (c.moveToNext()) {
				DeviceBean bean=new DeviceBean();
				bean.setId(c.getInt(0));
				bean.setDevice_name(c.getString(1));
				bean.setDevice_mac(c.getString(2));
				bean.setDevice_ip(c.getString(3));
				// online is read back as text and parsed; a non-numeric value throws and, like any
				// query failure, makes the method return null instead of a partial list.
				// router_mac in column 5 is not copied into the bean.
				bean.setOnline(Integer.parseInt(c.getString(4)));
				list.add(bean);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if(c!=null)
				c.close();
		}
		return list;
	}
	
	/**
	 * 查询在线设备总数
	 */
	public int getOnlineDevices(SQLiteDatabase db,String router_mac) {
		Cursor c = null;
		int total=0;
		try {
			if(":::::".equals(router_mac)) {
				LogManager.log(LogType.E,TAG,"router_mac==':::::'");
				return total;
			}
			
			String sql = "select count(*) from "+ TABLE_DEVICES+ " where online='1' and router_mac=?";
			c =db.rawQuery(sql, new String[] { String.valueOf(router_mac) });
			if(c.moveToNext()) {
				total=c.getInt(0);
			}
		}
		catch(Exception e) {
			LogManager.log(LogType.E,TAG,"Exception-->"+e.getMessage());
		}
		finally {
			if(c!=null)
				c.close();
		}
		return total;
	}

	/**
	 * 根据mac  修改online 状态
	 */
	public void updateTableDevice(SQLiteDatabase db,String mac,String router_mac) {
		// 在一张表中指定一行记录中的某个字段属性:update表名set字段名=? where字段名=?
		String sql = "";
		// A null mac marks every row in the table offline, for all routers, ignoring router_mac; a
		// non-null mac sets only that device under that router online. Example:
		// updateTableDevice(db, null, r) followed by queryDeviceTable for r's current ARP list
		// leaves exactly the listed MACs at '1'.
		if (mac == null) {
			sql = "update " + TABLE_DEVICES + " set online='0'";
			db.execSQL(sql);
		} else {
			sql = "update " + TABLE_DEVICES
					+ " set online='1' where device_mac=? and router_mac=?";
			db.execSQL(sql, new Object[] { mac, String.valueOf(router_mac) });
		}
	}
	
}
