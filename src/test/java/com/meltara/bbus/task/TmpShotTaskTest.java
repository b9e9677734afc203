package com.meltara.bbus.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.TestSupport;
import com.meltara.bbus.activity.TaskActivity;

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
public class TmpShotTaskTest {
	static void shot(View v, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth() > 0 ? v.getWidth() : 320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight() > 0 ? v.getHeight() : 470, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/task-shot-" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void shots() throws Exception {
		BackendStub backend = TestSupport.freshBackend();
		TestSupport.setOnline(true);
		String uid = TestSupport.register(backend, "13800000011", "abc123");
		TestSupport.bind(uid, "CQ", "cq10001", "张三");
		TestSupport.signIn("13800000011", "abc123");
		TaskActivity t = Robolectric.buildActivity(TaskActivity.class).setup().get();
		TestSupport.waitFor(() -> TaskTest.text(t, 0, R.id.adTitle).startsWith("任务 "), 20000);
		TestSupport.waitFor(() -> false, 3000);
		TaskTest.drag(t, -400);
		TestSupport.waitFor(() -> false, 600);
		shot(t.getWindow().getDecorView(), "list");
		TestSupport.waitFor(() -> false, 3000);
		t.findViewById(R.id.taskRule).performClick();
		TestSupport.waitFor(() -> false, 300);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "rules");
		backend.stop();
	}
}
