/*
 * Calls DBManager and AnnotationFactory directly: an upgrade empties the device table, and an
 * error lookup whose matching field has no message falls back to the generic text.
 */
package com.meltara.bbus.core;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.meltara.bbus.TestSupport;
import com.meltara.bbus.core.annotation.AnnotationFactory;
import com.meltara.bbus.core.db.DBManager;
import com.meltara.bbus.net.ErrorMsg;
import com.tank.showdevicelist.ArpBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Rules of core helpers that no screen reaches today: the device table's upgrade and the error-code lookup. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void upgradeStartsTheDeviceTableAfresh() {
		DBManager dbm = new DBManager(TestSupport.app());
		SQLiteDatabase db = dbm.getWritableDatabase();
		// Called with a device list, the query records it under the given MAC, as the count of 1
		// below shows.
		dbm.queryDeviceTable(db, Arrays.asList(new ArpBean("127.0.0.2", "02:00:00:00:00:02", "wlan0")), "02:00:00:00:00:01");
		assertEquals(1, dbm.getTotalDevice(db, "02:00:00:00:00:01"));
		dbm.onUpgrade(db, 1, 2);
		// After onUpgrade the table holds no row for that MAC.
		assertEquals(0, dbm.queryDeviceTable(db, null, "02:00:00:00:00:01").size());
		db.close();
	}

	@Test
	public void codeOfAFieldWithoutMessageGivesTheDefault() {
		// The feedback-success text matches a field with no message, so the generic default comes
		// back.
		assertEquals("网络服务异常，请稍后再试", AnnotationFactory.getErrorMsg("意见反馈成功！", ErrorMsg.FeedBack.class));
	}
}
