package com.meltara.bbus.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.HomeActivity;
import com.meltara.bbus.activity.SelectTimeActivity;
import com.meltara.bbus.activity.tab.Tab1Activity;
import com.meltara.bbus.dialog.ConfirmDialog;
import com.meltara.bbus.dialog.StopSupDialog;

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
public class ShotTmpTest {
	static void shot(View root, String name) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/home/shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static void gift(String name, int bg, int edge, String l1, String l2) throws Exception {
		Bitmap b = Bitmap.createBitmap(180, 150, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		p.setColor(edge);
		c.drawRoundRect(new android.graphics.RectF(0, 0, 180, 150), 12, 12, p);
		p.setColor(bg);
		c.drawRoundRect(new android.graphics.RectF(6, 6, 174, 144), 8, 8, p);
		p.setColor(edge);
		c.drawRect(84, 6, 96, 144, p);
		p.setColor(0xFFFFFFFF);
		p.setTextAlign(android.graphics.Paint.Align.CENTER);
		p.setTextSize(22);
		p.setFakeBoldText(true);
		c.drawText(l1, 90, 66, p);
		c.drawText(l2, 90, 100, p);
		try (FileOutputStream o = new FileOutputStream("/tmp/home/shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void art() throws Exception {
		gift("libao_1", 0xFFE53935, 0xFFFFD54F, "恭喜获得", "提速礼包");
		gift("libao_2", 0xFF9E9E9E, 0xFF616161, "绑定宽带", "即送礼包");
	}

	@Test
	public void shots() throws Exception {
		BackendStub backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		String uid = TestSupport.register(backend, "13800000009", "abc123");
		TestSupport.bind(uid, "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000009", "abc123");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Tab1Activity tab1 = (Tab1Activity) home.getLocalActivityManager().getActivity("a1");
		TestSupport.waitFor(() -> "签约带宽 4 M".equals(tab1.ts_view.getMsg()), 20000);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null) { shot(d.getWindow().getDecorView(), "gift"); d.dismiss(); }
		for (int i = 0; i < 5; i++) TestSupport.frame(home);
		shot(home.getWindow().getDecorView(), "home");
		tab1.setAlreadySupStateUI(true);
		shot(home.getWindow().getDecorView(), "home_sup");
		Intent i = new Intent(home, SelectTimeActivity.class).putExtra("timeLeft", 120L).putExtra("initTime", 3 * 3600000L);
		SelectTimeActivity p = Robolectric.buildActivity(SelectTimeActivity.class, i).setup().get();
		p.findViewById(com.meltara.bbus.R.id.hour_picker).findViewById(com.meltara.bbus.R.id.pickerView).setVisibility(View.VISIBLE);
		shot(p.getWindow().getDecorView(), "select");
		StopSupDialog.show(tab1, null);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "stop");
		ConfirmDialog.show(tab1, "您的签约带宽已经达到4M，提速后网速提升较少，是否提速？", null);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm");
		com.meltara.bbus.ts.Bangding.goBindVip(tab1, "x", "");
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "bind");
		backend.stop();
	}
}
