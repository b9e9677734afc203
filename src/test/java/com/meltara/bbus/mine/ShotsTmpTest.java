package com.meltara.bbus.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.*;
import com.meltara.bbus.activity.tab.Tab4Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotsTmpTest {
	static void shot(View v, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/mine-shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void shots() throws Exception {
		BackendStub backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		TestSupport.bind(TestSupport.register(backend, "13800000009", "abc123"), "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000009", "abc123");
		backend.setGift("13800000009", false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("cur_tag", 3)).setup().get();
		Tab4Activity tab4 = (Tab4Activity) home.getCurrentActivity();
		MyTabTest.idle(3000);
		shot(home.getWindow().getDecorView(), "tab4");
		UserCeneterActivity c = MyTabTest.tap(tab4, R.id.wd_touxiang_iv);
		TestSupport.waitFor(() -> false, 3000);
		shot(c.getWindow().getDecorView(), "center");
		shot(((Activity) MyTabTest.tap(c, R.id.btn_update_password)).getWindow().getDecorView(), "pwd");
		BindingBandInfoActivity b = MyTabTest.tap(c, R.id.btn_update_account);
		TestSupport.waitFor(() -> false, 3000);
		shot(b.getWindow().getDecorView(), "bind");
		shot(((Activity) MyTabTest.tap(tab4, R.id.layout_backup)).getWindow().getDecorView(), "back");
		shot(((Activity) MyTabTest.tap(tab4, R.id.layout_coupon)).getWindow().getDecorView(), "coupon");
		shot(Robolectric.buildActivity(CouponSuccessActivity.class, new Intent().putExtra("timeNum", "150")).setup().get().getWindow().getDecorView(), "couponok");
		shot(((Activity) MyTabTest.tap(tab4, R.id.qrcode)).getWindow().getDecorView(), "qr");
		shot(((Activity) MyTabTest.tap(tab4, R.id.layout_mall)).getWindow().getDecorView(), "mall");
		MyTabTest.idle(1500);
		tab4.findViewById(R.id.layout_invite).performClick();
		MyTabTest.idle(1000);
		shot(home.getWindow().getDecorView(), "invite");
		backend.stop();
	}
}
