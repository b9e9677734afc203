/*
 * Draws an animated circular gauge. It paints a background bitmap, then a pie-shaped slice of a
 * mark bitmap whose sweep grows toward a target, then an optional cursor bitmap that swings around
 * the centre, then a centred label or number with its unit, and finally a message line. Callers
 * set the target sweep, the text, the message, the cursor flag and the state through setters. Each
 * onDraw runs logic() to advance shownMark and cursorAngle, then drawView() paints with those
 * values. onDraw then sleeps up to FRESHTIME ms and invalidates itself, so frames repeat while the
 * view is drawn, and a callback registered through setMark(float, OnMarkCompelted) fires when
 * shownMark reaches mark.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meltara.bbus.R;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

import java.text.DecimalFormat;

public class MButton extends BaseView {
    private static final String TAG = MButton.class.getSimpleName();
    public static final String VFLAG_TISU_attr = "tisu";
    public static final String VFLAG_CESU_attr = "cesu";
    public static final int VFLAG_TISU = 0;
    public static final int VFLAG_CESU = 1;
    private static final String CONTENT_INT_TISU = "点击提速";
    private static final String CONTENT_INT_CESU = "点击测速";
    /**
     * State values stored by setState; logic only treats S_INIT specially, resetting the cursor
     * motion every frame.
     */
    public static final int S_INIT = 0;
    public static final int S_CLICKED = 1;
    public static final int S_COMPELETED = 2;
    public static final int S_CANCEL = 3;
    private static final String UNIT_KB = "KB/S";
    private static final String UNIT_M = "M";
    public static final float C_ANGLE = 270.0f;
    public static final float R_ANGLE = 195.0f;
    /**
     * Default markRate, the number of degrees the drawn sweep grows per frame.
     */
    public static final float MARKRATE = 4.0f;
    /**
     * Arc start angle in degrees; Android measures arcs clockwise from 3 o'clock, so 135 is the
     * lower-left diagonal.
     */
    private static final float STARTANGLE = 135.0f;
    private static final float UNIT_MARGIN = 20.0f;
    /**
     * Text sizes are base values that init multiplies by density/1.5; at density 3.0 the 100f
     * number size becomes 200 px.
     */
    private static final float TEXTSIZE_NUM_TISU = 100f;
    private static final float TEXTSIZE_NUM_CESU = 70f;
    private static final float TEXTSIZE_MSG = 20f;
    private static final float TEXTSIZE_CONTENT = 30f;
    private static final float TEXTSIZE_UNIT_TISU = 35f;
    private static final float TEXTSIZE_UNIT_CESU = 20f;
    /**
     * Per-frame change of cursorSpeed, so cursorSpeed is in degrees per frame.
     */
    private static final float CURSORRATE = 2f;
    /**
     * Lift of the message above the point radious below the centre, scaled by density/1.5; drawMsg
     * reduces it by 20 on short screens.
     */
    private static final float MSG_MARGIN = 70f;
    public static final int MARKTYPE_W = 0;
    public static final int MARKTYPE_Y = 1;
    private Paint paint;
    private Paint paint_content, paint_num, paint_msg, paint_unit;
    private Paint.FontMetrics m_content, m_num, m_msg, m_unit;
    private Typeface typeface;
    private int viewFlag = VFLAG_TISU;
    public Bitmap view_bg, button_bg_mark_yellow, button_bg_mark_white, button_cursor;
    /**
     * Canvas of the current onDraw call, kept so the draw helpers can reach it; it is only
     * meaningful during that call.
     */
    private Canvas canvas;
    private long startTime;
    private long endTime;
    private int width, height;
    private boolean canCursor = false;
    /**
     * One-shot guard so the mark-completed callback fires once per setMark(float, OnMarkCompelted)
     * call.
     */
    private boolean markFlag = true;
    /**
     * MARKTYPE_Y picks the yellow mark bitmap; any other value picks the white one.
     */
    private int markType = 0;
    private PorterDuffXfermode pXfermode;
    /**
     * Minimum frame time in ms; onDraw sleeps off whatever remains of it.
     */
    private static final int FRESHTIME = 30;
    private RectF rectF;
    /**
     * Distance from the centre to the cursor and to the message area; only the (Context, int,
     * float) constructor sets it, so with the other constructors it is 0.
     */
    private float radious;
    private int state = S_INIT;
    private String content = CONTENT_INT_TISU;
    private String msg;
    private float density;
    private boolean isNum = false;
    /**
     * Target sweep of the mark slice in degrees; shownMark is the sweep currently drawn and moves
     * toward this value by markRate per frame.
     */
    private float mark = 0;
    private float markRate = MARKRATE;
    private String unit;
    private float shownMark = 0;
    private float cursorAngle = 0;
    private float cursorSpeed = 0;
    private OnMarkCompelted onMarkCompelted;
    /**
     * Display height in pixels; drawMsg uses a smaller margin when it is 860 or less.
     */
    private int device_height;

    public interface OnMarkCompelted {
        public abstract void markCompeleted();
    }

    public MButton(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * viewFlag and radious are stored before init, so init's choice of text sizes and unit, and
     * the later cursor and message placement, use them.
     */
    public MButton(Context context, int viewFlag, float radious) {
        super(context);
        this.viewFlag = viewFlag;
        this.radious = radious;
        init(context, null);
    }

    public MButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        // Bitmaps are decoded first because rectF below and onMeasure read view_bg's size.
        initResource(context, viewFlag);

        setFocusable(true);
        setFocusableInTouchMode(true);

        density = context.getResources().getDisplayMetrics().density;
        device_height = context.getResources().getDisplayMetrics().heightPixels;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/EXISTENCE-LIGHT.OTF");

        pXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(0XFF, 0XF5, 0X7D, 0X2D));

        paint_content = new Paint();
        paint_content.setAntiAlias(true);
        paint_content.setColor(Color.WHITE);
        paint_content.setTextSize(TEXTSIZE_CONTENT * (density / 1.5f));
        paint_content.setTextAlign(Paint.Align.CENTER);
        paint_content.setTypeface(typeface);
        // Font metrics are captured once here and used by drawContent and drawMsg for vertical
        // centring, so a later text-size change also needs new metrics.
        m_content = paint_content.getFontMetrics();

        paint_num = new Paint();
        paint_num.setAntiAlias(true);
        paint_num.setColor(Color.WHITE);
        if (viewFlag == VFLAG_TISU) {
            content = CONTENT_INT_TISU;
            paint_num.setTextSize(TEXTSIZE_NUM_TISU * (density / 1.5f));
        } else {
            content = CONTENT_INT_CESU;
            paint_num.setTextSize(TEXTSIZE_NUM_CESU * (density / 1.5f));
        }
        paint_num.setTextAlign(Paint.Align.CENTER);
        paint_num.setTypeface(typeface);
        m_num = paint_num.getFontMetrics();

        paint_msg = new Paint();
        paint_msg.setAntiAlias(true);
        paint_msg.setColor(Color.argb(0XFF, 0XFF, 0XD0, 0X84));
        paint_msg.setTextSize(TEXTSIZE_MSG * (density / 1.5f));
        paint_msg.setTextAlign(Paint.Align.CENTER);
        paint_msg.setTypeface(typeface);
        m_msg = paint_msg.getFontMetrics();

        paint_unit = new Paint();
        paint_unit.setAntiAlias(true);
        paint_unit.setColor(Color.WHITE);
        if (viewFlag == VFLAG_TISU) {
            unit = UNIT_M;
            paint_unit.setTextSize(TEXTSIZE_UNIT_TISU * (density / 1.5f));
        } else {
            unit = UNIT_KB;
            paint_unit.setTextSize(TEXTSIZE_UNIT_CESU * (density / 1.5f));
        }
        paint_unit.setTextAlign(Paint.Align.CENTER);
        paint_unit.setTypeface(typeface);
        m_unit = paint_unit.getFontMetrics();

        // The arc bounds are a square with view_bg's width on both sides, so the slice is centred
        // at (width/2, width/2), the same centre used for the cursor and the text.
        rectF = new RectF(new RectF(0f, 0f, view_bg.getWidth(), view_bg.getWidth()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layer so that the saveLayer and SRC_IN compositing in drawMark run on a
            // software canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always measures to view_bg's pixel size and ignores the layout specs; if the
        // bitmap is missing, super's measurement stands and an error is logged.
        if (view_bg != null) {
            width = view_bg.getWidth();
            height = view_bg.getHeight();
            setMeasuredDimension(width, height);
        } else {
            LogManager.log(LogType.E, TAG, "onMeasure error");
        }
    }

    @Override
    public void logic() {
        // Each frame shownMark grows by markRate and is clamped to mark. With the default rate 4
        // and a mark of 270, 67 steps give 268 and the 68th would give 272, so it is clamped to
        // 270. If mark is lowered below shownMark, the clamp drops it in one frame.
        if (mark > 0) {
            shownMark += markRate;
            if (shownMark > mark) {
                shownMark = mark;
            }
        } else {
            shownMark = 0;
        }
        // The callback fires on the first frame where shownMark equals mark; markFlag is cleared
        // only when a callback exists, and only setMark(float, OnMarkCompelted) sets it again.
        if (mark > 0) {
            if (shownMark == mark && markFlag) {
                if (onMarkCompelted != null) {
                    Log.e(TAG, "onMarkCompelted.markCompeleted()");
                    onMarkCompelted.markCompeleted();
                    markFlag = false;
                }
            }
        }

        // In S_INIT the cursor motion is zeroed every frame, so with canCursor on the cursor takes
        // one step and sits at 2 degrees.
        switch (state) {
            case S_INIT:
                cursorAngle = 0;
                cursorSpeed = 0;
                break;

            default:
                break;
        }

        // The cursor speeds up by CURSORRATE per frame until its angle passes 200, then slows
        // down. From rest the angle runs 2, 6, 12 … 182, then 210 at speed 28, then 236, 260 …
        // 350, 362. Past 360 it wraps to 2 with speed 0 and the cycle repeats.
        if (canCursor) {
            if (cursorAngle <= 200) {
                cursorSpeed += CURSORRATE;
                cursorAngle += cursorSpeed;
            } else {
                cursorSpeed -= CURSORRATE;
                cursorAngle += cursorSpeed;
            }
            if (cursorAngle > 360) {
                cursorAngle = 2;
                cursorSpeed = 0;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Time spent in logic and drawing is measured so the frame can be padded to FRESHTIME; if
        // they took 10 ms, the thread sleeps 20 ms.
        startTime = System.currentTimeMillis();

        logic();
        drawView();

        endTime = System.currentTimeMillis();
        if ((endTime - startTime) < FRESHTIME) {
            try {
                Thread.sleep(FRESHTIME - (endTime - startTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogManager.log(LogType.E, TAG, "run InterruptedException" + e.getMessage());
            }
        }
        // Requesting another draw here keeps the animation running without a separate timer; logic
        // only advances while the view keeps being drawn.
        this.invalidate();
    }

    @Override
    public void drawView() {
        // The filter turns on anti-aliasing and bitmap filtering for everything drawn this frame.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (canvas != null) {
            // Order matters: the background and mark slice go first, then the cursor, then the
            // text on top.
            drawMark();
            drawCursor();
            drawContent();
            drawMsg();
        }
    }

    private void drawContent() {
        if (!TextUtils.isEmpty(content)) {
            // A number uses paint_num and is followed by the unit, placed half the number's width
            // plus a scaled UNIT_MARGIN right of centre. The baseline, centre minus descent plus
            // half the line height, puts the text's middle near the centre. It is shifted down by
            // height minus width, or up when the bitmap is wider than tall.
            if (isNum) {
                canvas.drawText(content, width / 2, width / 2 - (width - height) - m_num.descent + (m_num.bottom - m_num.top) / 2, paint_num);
                canvas.drawText(
                        unit,
                        width / 2 + (paint_num.measureText(content) / 2) + UNIT_MARGIN * (density / 1.5f), width / 2 - (width - height) - m_unit.descent + (m_unit.bottom - m_unit.top) / 2,
                        paint_unit);
            } else {
                canvas.drawText(content, width / 2, width / 2 - m_content.descent + (m_content.bottom - m_content.top) / 2, paint_content);
            }
        }
    }

    private void drawMsg() {
        if (!TextUtils.isEmpty(msg)) {
            // Short displays use a margin of 50 instead of 70 before scaling; at density 1.5 the
            // message sits 50 or 70 px above the point radious below the centre.
            if(device_height<=860){
                canvas.drawText(msg, width / 2, width / 2 + radious - m_msg.descent + (m_msg.bottom - m_msg.top) / 2 - (MSG_MARGIN-20) * (density / 1.5f), paint_msg);
            }else{
                canvas.drawText(msg, width / 2, width / 2 + radious - m_msg.descent + (m_msg.bottom - m_msg.top) / 2 - MSG_MARGIN * (density / 1.5f), paint_msg);
            }
        }
    }

    private void drawMark() {
        canvas.drawBitmap(view_bg, 0, 0, paint);
        // Offscreen layer, so that the SRC_IN mode below composites only against the wedge and not
        // against view_bg already on the canvas.
        int saveCount = canvas.saveLayer(0f, 0f, view_bg.getWidth(), view_bg.getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Pie wedge from 135° clockwise by shownMark degrees; it acts as the mask.
        canvas.drawArc(rectF, STARTANGLE, shownMark, true, paint);
        // SRC_IN keeps the mark bitmap only where the wedge was drawn, so the visible slice grows
        // with shownMark.
        paint.setXfermode(pXfermode);
        if (markType == MARKTYPE_Y) {
            canvas.drawBitmap(button_bg_mark_yellow, 0, 0, paint);
        } else {
            canvas.drawBitmap(button_bg_mark_white, 0, 0, paint);
        }
        canvas.restoreToCount(saveCount);
        // Clearing the mode matters because the same paint draws the cursor next.
        paint.setXfermode(null);

    }

    private void drawCursor() {
        if (canCursor) {
            canvas.save();
            // Rotating the canvas about the circle centre moves the cursor bitmap, drawn centred
            // radious above the centre, along the circle; save and restore limit the rotation to
            // this bitmap.
            canvas.rotate(cursorAngle, width / 2, width / 2);
            canvas.drawBitmap(button_cursor, width / 2 - button_cursor.getWidth() / 2, width / 2 - radious - button_cursor.getHeight() / 2, paint);
            canvas.restore();
        }
    }

    /**
     * set the state
     * 
     * @param state
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * get the state
     * 
     * @return state
     */
    public int getState() {
        return state;
    }

    /**
     * set the content
     * 
     * @param content
     * @param isNum
     */
    public void setContent(String content, boolean isNum) {

        // In the CESU view, numbers longer than four characters are divided by 1024: "20480"
        // becomes "20.00" with unit M/S, while "5120" stays as it is with KB/S. Such text must
        // parse as an int, or Integer.parseInt throws NumberFormatException.
        if (!TextUtils.isEmpty(content) && isNum && viewFlag == VFLAG_CESU && content.length() > 4) {
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            content = decimalFormat.format(Integer.parseInt(content) / 1024f) + "";
            unit = "M/S";
        } else {
            if (viewFlag == VFLAG_TISU) {
                unit = UNIT_M;
            } else {
                unit = UNIT_KB;
            }
        }
        this.content = content;
        this.isNum = isNum;
    }

    /**
     * get the content
     * 
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * set the viewFlag VFLAG_TISU or VFLAG_CESU
     * 
     * @param viewFlag
     */
    public void setViewFlag(int viewFlag) {
        // Only the field changes here. The text sizes, start text and unit chosen in init keep the
        // earlier flag, while setContent's unit choice follows the new one.
        this.viewFlag = viewFlag;
    }

    /**
     * get the viewFlag VFLAG_TISU or VFLAG_CESU
     * 
     * @return viewFlag
     */
    public int getViewFlag() {
        return viewFlag;
    }

    /**
     * set the msg
     * 
     * @param msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * get the msg
     * 
     * @return msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * set the mark
     * 
     * @param mark
     */
    public void setMark(float mark) {
        // A zero target clears the drawn slice at once; any other target animates from the current
        // shownMark. This overload leaves markFlag and the callback as they were.
        if (mark == 0) {
            shownMark = 0;
        }
        this.mark = mark;
    }

    /**
     * set the mark
     * 
     * @param mark
     */
    public void setMark(float mark, OnMarkCompelted onMarkCompelted) {
        if (mark == 0) {
            shownMark = 0;
        }
        this.mark = mark;
        // Re-arms the one-shot callback, which logic fires when shownMark first equals the new
        // mark; with a mark of 0 it does not fire, because logic only checks positive marks.
        this.markFlag = true;
        this.onMarkCompelted = onMarkCompelted;
    }

    /**
     * get the mark
     * 
     * @return mark
     */
    public float getMark() {
        return mark;
    }

    /**
     * set the cursor
     * 
     * @param canCursor
     */
    public void setCursor(boolean canCursor) {
        this.canCursor = canCursor;
    }

    /**
     * get the cursor
     * 
     * @return cursor
     */
    public boolean getCursor() {
        return canCursor;
    }

    /**
     * set the markRate
     * 
     * @param markRate
     */
    public void setMarkRate(float markRate) {
        // Negative rates become 0, which freezes shownMark where it is, so a positive mark is then
        // never reached.
        this.markRate = markRate < 0 ? 0 : markRate;
    }

    /**
     * get the markRate
     * 
     * @return markRate
     */
    public float getMarkRate() {
        return markRate;
    }

    /**
     * set the markType MARKTYPE_W or MARKTYPE_Y
     * 
     * @param markType
     */
    public void setMarkType(int markType) {
        this.markType = markType;
    }

    /**
     * get the markType MARKTYPE_W or MARKTYPE_Y
     * 
     * @return markType
     */
    public int getMarkType() {
        return markType;
    }

    /**
     * Decodes the four bitmaps this view draws; view_bg also sets the measured size and the arc
     * bounds.
     */
    private void initResource(Context context, int viewFlag) {
        view_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.view_bg);
        button_bg_mark_yellow = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_bg_mark_yellow);
        button_bg_mark_white = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_bg_mark_white);
        button_cursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_cursor);
    }

    /**
     * Recycles each bitmap not already recycled, so a second call does nothing; after this the
     * view must not be drawn again, since drawMark and drawCursor use these bitmaps.
     */
    public void releaseResource() {
        if (view_bg != null && !view_bg.isRecycled()) {
            view_bg.recycle();
        }
        if (button_bg_mark_yellow != null && !button_bg_mark_yellow.isRecycled()) {
            button_bg_mark_yellow.recycle();
        }
        if (button_bg_mark_white != null && !button_bg_mark_white.isRecycled()) {
            button_bg_mark_white.recycle();
        }
        if (button_cursor != null && !button_cursor.isRecycled()) {
            button_cursor.recycle();
        }
        System.gc();
    }

}
