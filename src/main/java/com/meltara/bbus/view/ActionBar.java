/*
 * Custom top bar built from an inflated layout that holds a status-bar spacer, a back button, a
 * title and one text action button. Construction reads an optional title attribute, sizes the
 * spacer and wires the back button to the host activity's back handling. The public setters then
 * change the text, visibility and click listeners of those child views.
 */
package com.meltara.bbus.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.bbus.R;
import com.meltara.bbus.core.util.MobileUtil;

public class ActionBar extends RelativeLayout {

    private final static String TAG = "Tank_" + ActionBar.class.getSimpleName();
    ImageButton mImBtnBack;
    Button mBtnAction;
    TextView mTextTitle;
    View mViewActionBar;
    boolean isShowBack;
    Context mContext;
    /**
     * 顶部，状态栏渐变颜色留出来的
     */
    private View marginView;

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context ct, AttributeSet attrs, int defStyle) {

        // The title attribute is read. The array is recycled right after, so only the copied
        // string is used later.
        TypedArray typedArray = ct.obtainStyledAttributes(attrs, R.styleable.ActionBar, defStyle, 0);
        String mTitle = typedArray.getString(R.styleable.ActionBar_title);
        typedArray.recycle();
        mContext = ct;
        // The layout is inflated without a parent and then added, so its root gets this
        // RelativeLayout's default layout parameters rather than its own layout attributes.
        mViewActionBar = LayoutInflater.from(ct).inflate(R.layout.view_action_bar, null);
        addView(mViewActionBar);
        marginView = mViewActionBar.findViewById(R.id.marginView);
        // Must run after marginView is looked up and mContext is set, since it reads both.
        setMarinView();
        mImBtnBack = (ImageButton) mViewActionBar.findViewById(R.id.action_bar_back);
        mBtnAction = (Button) mViewActionBar.findViewById(R.id.action_bar_action);
        mTextTitle = (TextView) mViewActionBar.findViewById(R.id.action_bar_title);
        if (!TextUtils.isEmpty(mTitle)) {
            mTextTitle.setText(mTitle);
        }
        setOnBackPressed();
    }

    /**
     * On API levels above JELLY_BEAN_MR2 the spacer is shown, colored and given the status bar
     * height; below that it keeps what the layout sets. The cast requires the spacer's parent in
     * the layout to be a RelativeLayout.
     */
    private void setMarinView() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            marginView.setVisibility(View.VISIBLE);
            marginView.setBackgroundResource(R.color.top_daohang_color);
            RelativeLayout.LayoutParams params = (LayoutParams) marginView.getLayoutParams();
            params.height = MobileUtil.getStatusBarHeight(mContext);
            marginView.setLayoutParams(params);
        }
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    public void showBackButton(boolean isShow) {
        isShowBack = isShow;
        mImBtnBack.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
    }

    public void setBackClickListener(OnClickListener listener) {
        mImBtnBack.setOnClickListener(listener);
    }

    /**
     * Installs the default back action only when the context is an Activity. A view holds one
     * click listener, so setBackClickListener replaces this action, and calling this method again
     * restores it.
     */
    public void setOnBackPressed() {
        if (mContext != null) {
            if (mContext instanceof Activity) {
                mImBtnBack.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).onBackPressed();


                    }
                });
            }
        }
    }

    public void setActionItemOnClickListener(OnClickListener listener) {
        mBtnAction.setOnClickListener(listener);
    }

    /**
     * Setting a title also makes the action button visible, so no separate showActionItem call is
     * needed.
     */
    public void setActionItemTitle(String title) {
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setText(title);
    }

    public String getActionItemTitle() {
        return mBtnAction.getText().toString();
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike the back button, which is hidden
     * with GONE.
     */
    public void hideActionItem() {
        mBtnAction.setVisibility(View.INVISIBLE);
    }

    public void showActionItem() {
        mBtnAction.setVisibility(View.VISIBLE);
    }

    /**
     * Has the same visible effect as showBackButton(false) but leaves isShowBack unchanged, and
     * does nothing when the button was never looked up.
     */
    public void setBackInvisible() {
        if (mImBtnBack != null) {
            mImBtnBack.setVisibility(View.GONE);
        }
    }
}
