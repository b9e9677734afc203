/*
 * Draws a gauge: a pointer bitmap that can spin about the centre over a fixed background, with a
 * whole-number result and a percent sign drawn upright on top. Text sizes, margins and the spin
 * step are scaled by density over 3.0. The view sizes itself to the pointer bitmap and requests a
 * redraw from onDraw, so it repaints continuously. slide starts or stops the spin, and setResult
 * changes the number.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.meltara.bbus.R;

public class ScannView extends View
{

	private Bitmap bitmap_slide;
	private boolean canSlide = false;
	private int init_degrees;
	private int result = 0;
	/**
	 * Degrees per frame after scaling: density 2.0 gives (int)(4 × 2/3) = 2, and any density below
	 * 0.75 truncates it to 0.
	 */
	private int change_degrees = 4;// 每次动画发生的度数
	private Paint paint, paint_percent;
	private Typeface typeface;
	private Paint.FontMetrics m_result, m_percent;
	private static float STANDARDDENSITY = 3.0f;
	private static final float FONT_SIZE_BIG = 110f;
	private static final float FONT_SIZE_SMALL = 50f;
	private static final float MARGIN_TOP = 18f;
	private static final float MARGIN_LEFT = 20f;
	private static final String DEFAULT_TEXT = "%";
	private float density;

	public ScannView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ScannView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

	}

	public ScannView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/EXISTENCE-LIGHT.OTF");
		setBackgroundResource(R.drawable.tank_bg);// 背景
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(typeface);
		paint.setTextSize(FONT_SIZE_BIG * (density / STANDARDDENSITY));
		m_result = paint.getFontMetrics();
		paint.setFilterBitmap(true);
		paint_percent = new Paint();
		paint_percent.setAntiAlias(true);
		paint_percent.setColor(Color.WHITE);
		paint_percent.setTextAlign(Paint.Align.CENTER);
		paint_percent.setTypeface(typeface);
		paint_percent.setTextSize(FONT_SIZE_SMALL * (density / STANDARDDENSITY));
		m_percent = paint_percent.getFontMetrics();
		change_degrees = (int) (change_degrees * (density / STANDARDDENSITY));
		bitmap_slide = BitmapFactory.decodeResource(context.getResources(), R.drawable.tank_slide);// 指针
	}

	private int view_width, view_height;

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 抗锯齿且平滑边缘
		// Only the pointer is rotated; the text drawn after restore stays upright.
		canvas.save();
		if (canSlide)
		{
			// Each spinning frame adds the step to the stored angle, so after slide(false) the
			// pointer holds the last angle it reached.
			init_degrees = init_degrees + change_degrees % 360;
			canvas.rotate(init_degrees, view_width / 2, view_height / 2);
		}
		else
			canvas.rotate(init_degrees, view_width / 2, view_height / 2);// 旋转画布
		canvas.drawBitmap(bitmap_slide, view_width / 2 - bitmap_slide.getWidth() / 2, view_height / 2 - bitmap_slide.getHeight() / 2, paint);
		canvas.restore();
		// A baseline at the centre minus descent plus half the font height centres the number
		// vertically.
		canvas.drawText(result + "", view_width / 2, view_height / 2 - m_result.descent + (m_result.bottom - m_result.top) / 2, paint);// 结果数值
		// The percent sign's centre sits a scaled margin past the number's right edge and a scaled
		// offset lower.
		canvas.drawText(DEFAULT_TEXT, view_width / 2 + paint.measureText(result + "") / 2 + MARGIN_LEFT * (density / STANDARDDENSITY), view_height / 2 + MARGIN_TOP * (density / STANDARDDENSITY) - m_percent.descent + (m_percent.bottom - m_percent.top) / 2, paint_percent);// 百分号
		// Requesting a redraw from onDraw makes the view repaint every frame, which is what
		// advances the spin.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		view_width = bitmap_slide.getWidth();
		view_height = bitmap_slide.getHeight();
		// Measure specs are ignored; the size is always the bitmap's.
		setMeasuredDimension(bitmap_slide.getWidth(), bitmap_slide.getHeight());
	}

	public void slide(boolean slide)
	{
		if (canSlide != slide)
		{
			canSlide = slide;
			invalidate();
		}
	}

	public boolean getCanSlide()
	{
		return canSlide;
	}

	public void setSlideInitDegrees(int degrees)
	{
		init_degrees = degrees;
	}

	public void setResult(int value)
	{
		result = value;
		invalidate();
	}

	public void setSlideChangeDegrees(int degrees)
	{
		// Scaled like the default step: 6 at density 2.0 becomes 4.
		change_degrees = (int) (degrees * (density / STANDARDDENSITY));
	}

	public void recycleRes()
	{
		// The bitmap is null afterwards and both onMeasure and onDraw read it, so the view must
		// not be measured or drawn again.
		if (bitmap_slide != null && !bitmap_slide.isRecycled())
		{
			bitmap_slide.recycle();
			bitmap_slide = null;
		}
		System.gc();
	}
}
