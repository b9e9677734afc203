/*
 * Wraps an MButton in a FrameLayout placed over two inflated image views, button and shadow, whose
 * backgrounds show the button face and its shadow. init reads the vflag_tisu attribute to pick the
 * view flag, the MButton and the initial images. setState, setStateOnKey and the three collapse
 * methods then swap those images or start TransitionDrawable fades. The up flag stored by
 * collapseCancel and collapseBg decides whether a later setState(S_INIT) restores the TISU images.
 * Most other methods pass straight through to the MButton.
 */
package com.meltara.bbus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meltara.bbus.R;
import com.meltara.bbus.core.util.MobileUtil;

public class MButtonLayout extends FrameLayout {
    /**
     * Transition drawables from the latest collapse calls; each call loads new instances from
     * resources.
     */
    private TransitionDrawable transition, cancel, t_button, t_shadow;
    private MButton mButton;
    private ImageView button, shadow;
    /**
     * Set once in init from the attribute and used to pick the images; setViewFlag does not change
     * it.
     */
    private int viewFlag;
    /**
     * Last direction given to collapseCancel or collapseBg; setState(S_INIT) restores the TISU
     * images only while it is true.
     */
    private boolean up = true;
    /**
     * Half the intrinsic width of the TISU init button image, passed to MButton for cursor and
     * message placement.
     */
    private int radious;

    public MButtonLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflating first makes the button and shadow views available to findViewById below.
        LayoutInflater.from(context).inflate(R.layout.mbutton_layout, this);
        // The TISU image's width sets the radius for both flags.
        radious = context.getResources().getDrawable(R.drawable.button_bg_init_tisu).getIntrinsicWidth() / 2;
        button = (ImageView) findViewById(R.id.button);
        shadow = (ImageView) findViewById(R.id.shadow);

        // Without attributes, viewFlag stays 0, which is VFLAG_TISU, and the image views keep the
        // backgrounds the inflated layout gives them.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MButton);
            // The vflag_tisu attribute; true or absent selects TISU.
            boolean tisu = typedArray.getBoolean(R.styleable.MButton_vflag_tisu, true);
            if (tisu) {
                viewFlag = MButton.VFLAG_TISU;
                mButton = new MButton(context, viewFlag, radious);
                button.setBackgroundResource(R.drawable.button_bg_init_tisu);
                shadow.setBackgroundResource(R.drawable.shadow_tisu_init);
            } else {
                viewFlag = MButton.VFLAG_CESU;
                mButton = new MButton(context, viewFlag, radious);
                button.setBackgroundResource(R.drawable.button_bg_init_cesu);
                shadow.setBackgroundResource(R.drawable.shadow_cesu_init);
            }
            typedArray.recycle();
        } else {
            mButton = new MButton(context, MButton.VFLAG_TISU, radious);
        }

        // The MButton is added last, so it is drawn above the button and shadow images.
        addView(mButton);
    }

    /**
     * collapse invoke
     * 
     * @param up
     * @param duration
     */
    public void collapse(boolean up, int duration) {
        // TISU picks the up or down transitions; CESU uses one pair whatever up is. Each result is
        // cast, so each resource must be a transition drawable. This method does not store up.
        if (viewFlag == MButton.VFLAG_TISU) {
            if (up) {
                t_button = (TransitionDrawable) getResources().getDrawable(R.drawable.button_collapse_tisu_up);
                t_shadow = (TransitionDrawable) getResources().getDrawable(R.drawable.shadow_collapse_tisu_up);
            } else {
                t_button = (TransitionDrawable) getResources().getDrawable(R.drawable.button_collapse_tisu_down);
                t_shadow = (TransitionDrawable) getResources().getDrawable(R.drawable.shadow_collapse_tisu_down);
            }
        } else {
            t_button = (TransitionDrawable) getResources().getDrawable(R.drawable.button_collapse_cesu);
            t_shadow = (TransitionDrawable) getResources().getDrawable(R.drawable.shadow_collapse_cesu);
        }
        // Only the shadow cross-fades; without cross-fade the button's second layer fades in over
        // the first, which stays drawn.
        t_shadow.setCrossFadeEnabled(true);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(t_button);
            shadow.setBackground(t_shadow);
        } else {
            button.setBackgroundDrawable(t_button);
            shadow.setBackgroundDrawable(t_shadow);
        }
        // Both fades start together with the same duration in ms.
        t_button.startTransition(duration);
        t_shadow.startTransition(duration);
    }

    /**
     * click cancel invoke
     * 
     * @param up
     * @param duration
     */
    public void collapseCancel(boolean up, int duration) {
        // Storing up here means a later setState(S_INIT) for TISU restores the init images only if
        // this cancel went up.
        this.up = up;
        if (viewFlag == MButton.VFLAG_TISU) {
            if (up) {
                cancel = (TransitionDrawable) getResources().getDrawable(R.drawable.cancel_collapse_up);
                t_shadow = (TransitionDrawable) getResources().getDrawable(R.drawable.shadow_cancel_up);
            } else {
                cancel = (TransitionDrawable) getResources().getDrawable(R.drawable.cancel_collapse_down);
                t_shadow = (TransitionDrawable) getResources().getDrawable(R.drawable.shadow_cancel_down);
            }
        } else {
            // CESU always uses the up cancel images.
            cancel = (TransitionDrawable) getResources().getDrawable(R.drawable.cancel_collapse_up);
            t_shadow = (TransitionDrawable) getResources().getDrawable(R.drawable.shadow_cancel_up);
        }
        // Here the button cross-fades, while the shadow transition keeps the default of no
        // cross-fade.
        cancel.setCrossFadeEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(cancel);
            shadow.setBackground(t_shadow);
        } else {
            button.setBackgroundDrawable(cancel);
            shadow.setBackgroundDrawable(t_shadow);
        }
        cancel.startTransition(duration);
        t_shadow.startTransition(duration);
    }

    /**
     * collapse bg invoke
     * 
     * @param view
     * @param up
     * @param duration
     */
    @SuppressLint("NewApi")
    public void collapseBg(View view, boolean up, int duration) {
        this.up = up;
        if (viewFlag == MButton.VFLAG_TISU) {
            if (up) {
                transition = (TransitionDrawable) getResources().getDrawable(R.drawable.expand_collapse_tisu_up);
            } else {
                transition = (TransitionDrawable) getResources().getDrawable(R.drawable.expand_collapse_tisu_down);
            }
        } else {
            transition = (TransitionDrawable) getResources().getDrawable(R.drawable.expand_collapse_cesu);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The given view gets its own transition, then collapse swaps the button and shadow
            // images; all three fades start with the same duration.
            view.setBackground(transition);
        } else {
            view.setBackgroundDrawable(transition);
        }
        collapse(up, duration);
        transition.startTransition(duration);
    }

    /**
     * set the state
     * 
     * @param state
     */
    @SuppressLint("NewApi")
    public void setState(int state) {
        // The MButton's state is updated first so its per-frame logic sees the new state; S_CANCEL
        // and other values change only that state here.
        mButton.setState(state);
        switch (state) {
            case MButton.S_INIT:
                if (viewFlag == MButton.VFLAG_TISU) {
                    // After a downward collapse, the TISU images are left as they are.
                    if (up) {
                        button.setBackgroundResource(R.drawable.button_bg_init_tisu);
                        shadow.setBackgroundResource(R.drawable.shadow_tisu_init);
                    }
                } else {
                    button.setBackgroundResource(R.drawable.button_bg_init_cesu);
                    shadow.setBackgroundResource(R.drawable.shadow_cesu_init);
                }
                break;

            case MButton.S_CLICKED:
                if (viewFlag == MButton.VFLAG_TISU) {
                    button.setBackgroundResource(R.drawable.button_bg_clicked_tisu);
                    shadow.setBackgroundResource(R.drawable.shadow_tisu_clicked);
                } else {
                    button.setBackgroundResource(R.drawable.button_bg_clicked_cesu);
                    shadow.setBackgroundResource(R.drawable.shadow_cesu_clicked);
                }
                break;

            // Both flags use the same completed images.
            case MButton.S_COMPELETED:
                if (viewFlag == MButton.VFLAG_TISU) {
                    button.setBackgroundResource(R.drawable.button_bg_compeleted_tisu);
                    shadow.setBackgroundResource(R.drawable.shadow_compeleted);
                } else {
                    button.setBackgroundResource(R.drawable.button_bg_compeleted_tisu);
                    shadow.setBackgroundResource(R.drawable.shadow_compeleted);
                }
                break;

            default:
                break;
        }
    }

    /**
     * set the state
     * 
     * @param state
     */
    @SuppressLint("NewApi")
    public void setStateOnKey(int state) {
        // Unlike setState, S_INIT here restores the init images regardless of up, and S_CANCEL
        // swaps images; S_CLICKED and S_COMPELETED only update the MButton's state.
        mButton.setState(state);
        switch (state) {
            case MButton.S_INIT:
                if (viewFlag == MButton.VFLAG_TISU) {
                    button.setBackgroundResource(R.drawable.button_bg_init_tisu);
                    shadow.setBackgroundResource(R.drawable.shadow_tisu_init);
                } else {
                    button.setBackgroundResource(R.drawable.button_bg_init_cesu);
                    shadow.setBackgroundResource(R.drawable.shadow_cesu_init);
                }
                break;

            case MButton.S_CANCEL:
                // Both flags use the same cancel images.
                if (viewFlag == MButton.VFLAG_TISU) {
                    button.setBackgroundResource(R.drawable.button_bg_cancel_tisu);
                    shadow.setBackgroundResource(R.drawable.shadow_cancel);
                } else {
                    button.setBackgroundResource(R.drawable.button_bg_cancel_tisu);
                    shadow.setBackgroundResource(R.drawable.shadow_cancel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * get the state
     * 
     * @return
     */
    public int getState() {
        return mButton.getState();
    }

    /**
     * set the content
     * 
     * @param content
     * @param isNum
     */
    public void setContent(String content, boolean isNum) {
        mButton.setContent(content, isNum);
    }

    /**
     * get the content
     * 
     * @return
     */
    public String getContent() {
        return mButton.getContent();
    }

    /**
     * set the viewFlag VFLAG_TISU or VFLAG_CESU
     * 
     * @param viewFlag
     */
    public void setViewFlag(int viewFlag) {
        // Passes only to the MButton; this layout's own viewFlag, which picks the images, stays as
        // init set it.
        mButton.setViewFlag(viewFlag);
    }

    /**
     * get the viewFlag VFLAG_TISU or VFLAG_CESU
     * 
     * @return viewFlag
     */
    public int getViewFlag() {
        return mButton.getViewFlag();
    }

    /**
     * set the msg
     * 
     * @param msg
     */
    public void setMsg(String msg) {
        mButton.setMsg(msg);
    }

    /**
     * get the msg
     * 
     * @return
     */
    public String getMsg() {
        return mButton.getMsg();
    }

    /**
     * set the mark
     * 
     * @param mark
     */
    public void setMark(float mark) {
        // This overload keeps any callback already armed in the MButton.
        mButton.setMark(mark);
    }

    /**
     * set the mark
     * 
     * @param mark
     */
    public void setMark(float mark, MButton.OnMarkCompelted onMarkCompelted) {
        mButton.setMark(mark, onMarkCompelted);
    }

    /**
     * get the mark
     * 
     * @return mark
     */
    public float getMark() {
        return mButton.getMark();
    }

    /**
     * set the cursor
     * 
     * @param canCursor
     */
    public void setCursor(boolean canCursor) {
        mButton.setCursor(canCursor);
    }

    /**
     * get the cursor
     * 
     * @return cursor
     */
    public boolean getCursor() {
        return mButton.getCursor();
    }

    /**
     * set the markRate
     * 
     * @param markRate
     */
    public void setMarkRate(float markRate) {
        mButton.setMarkRate(markRate);
    }

    /**
     * get the markRate
     * 
     * @return markRate
     */
    public float getMarkRate() {
        return mButton.getMarkRate();
    }

    /**
     * set the markType MARKTYPE_W or MARKTYPE_Y
     * 
     * @param markType
     */
    public void setMarkType(int markType) {
        mButton.setMarkType(markType);
    }

    /**
     * get the markType MARKTYPE_W or MARKTYPE_Y
     * 
     * @return markType
     */
    public int getMarkType() {
        return mButton.getMarkType();
    }

    /**
     * get the button radious
     * 
     * @return radious
     */
    public int getR() {
        // Half the button view's measured width, which is 0 until the view has been measured; it
        // can differ from radious, which comes from the drawable's intrinsic width.
        return button!=null?button.getMeasuredWidth()/2:0;
    }
    
    public void releaseResource() {
        // Passes both image views to MobileUtil.recycle, then releases the MButton's bitmaps; the
        // views should not be drawn afterwards.
        MobileUtil.recycle(button);
        MobileUtil.recycle(shadow);
        mButton.releaseResource();
    }

}
