/*
 * Boots the app under Robolectric as a device would and records what the first screens show. The
 * test resolves the launcher activity from the manifest. For about eight seconds of main-looper
 * time it advances the looper, starts each screen the current one asks for, and draws a frame so
 * animations move on. It then prints the visible texts of the screen and of any showing dialog,
 * and writes one PNG of both. The helpers share one bitmap the size of the configured display.
 */
package com.meltara.bbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * 启动命令(README)：在宿主Robolectric中像Android那样启动程序——先是清单中的BaseApp，再是清单中的启动界面；
 * 空转主线程一段时间(后端替身在127.0.0.1:18090运行时，请求会得到应答)，打印当前界面上显示的文字，
 * 并把界面(有对话框时连同对话框)画成 target/screen-start.png(指定 -Dbuild.dir=X 时为 X/screen-start.png)。
 * 运行：mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@After
	public void keepTheJvm() {
		// Drops any default uncaught-exception handler the app installed during the test, so it
		// does not act on anything after this test.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void start() throws Exception {
		// Robolectric已按清单创建BaseApp并调用了onCreate
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		// Takes the first launcher match from the manifest; an empty match list makes get(0) throw
		// and fails the test.
		String name = found.get(0).activityInfo.name;
		// NEW_TASK matches starting an activity from an application context rather than from
		// another activity.
		launcher.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity shown = start(name, launcher);

		// 空转约8秒并逐帧绘制(动画随帧推进)；界面跳转到别的界面时，像Android一样启动它
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// w360dp-h640dp at xhdpi (2x) gives a 720×1280 bitmap, reused for every frame.
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		// 80 rounds of 100 ms of looper time give 8 s of app time. The 20 ms real sleep lets
		// background threads answer between rounds.
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			// getNextStartedActivity consumes the request, so each requested screen starts once;
			// only the screen now shown is watched.
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				shown = start(next.getComponent().getClassName(), next);
			}
			draw(shown, bitmap);
		}

		System.out.println("screen: " + shown.getClass().getName());
		printTexts(shown.getWindow().getDecorView());
		// Only the most recent dialog is printed and drawn, and only while it shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}

		File png = new File(System.getProperty("build.dir", "target"), "screen-start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Drawn again so the saved picture matches the state printed above, with the dialog
			// layered on top.
			draw(shown, bitmap);
			if (dialog != null && dialog.isShowing()) {
				drawDialog(dialog, bitmap);
			}
			// PNG is lossless, so the quality value of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	static Activity start(String className, Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
		System.out.println("start: " + className);
		// setup runs create, start, postCreate, resume and visible in turn, as a real launch does.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 打印显示在屏幕上的文字(可见且未被移出屏幕的TextView；空输入框打印其提示) */
	static void printTexts(View v) {
		// A view hidden itself or through a parent, or lying wholly outside the visible area, is
		// skipped along with all its children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Non-empty text is printed as it is. An empty EditText prints its hint in brackets,
			// and an empty plain TextView prints nothing.
			if (t.getText().length() > 0) {
				System.out.println("  " + t.getText());
			} else if (t instanceof EditText && t.getHint() != null) {
				System.out.println("  [" + t.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first in child order, so the output follows the layout tree from top to
			// bottom.
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}

	/** 量好、排好窗口的根视图，画进位图(一帧) */
	static void draw(Activity a, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		View decor = a.getWindow().getDecorView();
		// Measured EXACTLY to the bitmap so the decor fills the whole screen on every frame.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		// 动画按绘制时刻推进：像ViewRootImpl每帧那样记下本帧的时刻
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		// Null when the decor has no window attached; the frame is then drawn without a fresh
		// drawing time.
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		// Filled with black first so transparent areas don't keep pixels from the previous frame.
		bitmap.eraseColor(Color.BLACK);
		decor.draw(new Canvas(bitmap));
	}

	/** 压暗底图，把对话框画在中间 */
	static void drawDialog(Dialog dialog, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Canvas canvas = new Canvas(bitmap);
		// A half-black scrim (alpha 128 of 255) over the screen already drawn.
		canvas.drawColor(Color.argb(128, 0, 0, 0));
		View d = dialog.getWindow().getDecorView();
		// AT_MOST lets the dialog take its own size, capped at the screen.
		d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
		// Centres the dialog: e.g. a 600 px-wide dialog on a 720 px screen is shifted 60 px to the
		// right.
		canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
		d.draw(canvas);
	}
}
