/*
 * TextView that paints a filled circle centered in its measured bounds and draws its text centered
 * on top of it.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleTextView extends TextView {

    private int view_width = 0;
    private int view_height = 0;
    private Paint bg_paint = null;
    private Paint txt_paint = null;
    private Paint.FontMetrics fontMetrics = null;

    public CircleTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Text color, size and font metrics are copied into the paint once here, so later setTextColor
     * or setTextSize calls do not change the drawn text.
     */
    private void init(Context context, AttributeSet attrs) {
        bg_paint = new Paint();
        bg_paint.setAntiAlias(true);
        txt_paint = new Paint();
        txt_paint.setAntiAlias(true);
        txt_paint.setTextAlign(Paint.Align.CENTER);
        txt_paint.setColor(getCurrentTextColor());
        txt_paint.setTextSize(getTextSize());
        fontMetrics = txt_paint.getFontMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        view_width = getMeasuredWidth();
        view_height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn after super.onDraw, so it covers the normal text, which is then
        // drawn again centered. The radius is half the shorter side: a 100x60 view gives center
        // (50,30) and radius 30.
        canvas.drawCircle(view_width / 2, view_height / 2, view_width > view_height ? view_height / 2 : view_width / 2,
                bg_paint);
        if (!TextUtils.isEmpty(getText())) {
            // The baseline sits below the center by half the font height minus the descent. With
            // top -40, bottom 10, descent 8 and height 60 it lands at 30 - 8 + 25 = 47.
            canvas.drawText(getText().toString(), view_width / 2, view_height / 2 - fontMetrics.descent
                    + (fontMetrics.bottom - fontMetrics.top) / 2, txt_paint);
        }
    }

    /**
     * The paint starts with its default black color, and this method does not invalidate, so the
     * new color shows at the next redraw.
     */
    public void setBgColor(int color) {
        if (bg_paint != null) {
            bg_paint.setColor(color);
        }
    }

    public void setNumChanged(String text) {
        setText(text);
        invalidate();
        doAnimation();
    }

    private void doAnimation() {

    }
}
