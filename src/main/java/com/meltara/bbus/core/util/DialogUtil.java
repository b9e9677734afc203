/*
 * Builds configured android.app.Dialog instances around a caller-supplied content view, choosing a
 * theme and cancel behaviour for each overload. The four-argument boolean overload is the core
 * one. The listener-only overload delegates to it with true, and the style-ID overload repeats its
 * listener wrapping with a caller-chosen theme. The createFullDialog variants use the bottom theme
 * instead and size the window after setContentView. Every method only builds the dialog; the
 * caller must call show().
 */
package com.meltara.bbus.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltara.bbus.R;

public class DialogUtil
{
    public static Dialog createDialog(Context ct, final View v,
            final boolean isMustUpdate, final DialogInterface.OnDismissListener dismissListener)
    {
        // The boolean picks both the theme and cancelability. True gives the centre theme, a
        // content view that dismisses on click, and back and outside-touch cancel. False gives the
        // plain theme and a dialog that closes only through code.
        final Dialog mDialog = new Dialog(ct,
                isMustUpdate ? R.style.DialogCenterTheme
                        : R.style.DialogTheme);
        if (isMustUpdate)
        {
            // 可取消时点击内容即关闭
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                }
            });
        }
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(isMustUpdate);
        mDialog.setCancelable(isMustUpdate);
        // The wrapper accepts a null listener; dismissal then does nothing extra.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (dismissListener != null)
                {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        return mDialog;
    }

    /**
     * Always non-cancelable, with the down theme and no dismiss listener, so the caller must
     * dismiss it in code.
     */
    public static Dialog createDialog(Context ct, View v, boolean isMustUpdate)
    {
        Dialog mDialog = new Dialog(ct, R.style.DialogDownTheme);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }

    public static Dialog createDialog(Context ct, View v,
            DialogInterface.OnDismissListener dismissListener)
    {
        return createDialog(ct, v, true, dismissListener);
    }

    public static Dialog createDialog(Context ct, View v, int styleID,
            final DialogInterface.OnDismissListener dismissListener)
    {
        Dialog mDialog = new Dialog(ct, styleID);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (dismissListener != null)
                {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        return mDialog;
    }

    public static Dialog createFullDialog(Context ct, View v)
    {
        Dialog mDialog = new Dialog(ct, R.style.DialogBottomTheme);

        Window window = mDialog.getWindow(); // 得到对话框窗口
        // A new LayoutParams replaces the window's attributes, with x at 0 and y at the screen
        // height reported by MobileUtil.
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.x = 0;
        wl.y = MobileUtil.getScreenHeight(ct);
        // 设置显示位置
        window.setAttributes(wl);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setContentView(v);
        // Called after setContentView, so the width spans the screen while the height follows the
        // view.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        return mDialog;

    }

    public static Dialog createFullDialog(final Context ct, View v,
            int dialogHeight, DialogInterface.OnDismissListener dismissListener)
    {
        Dialog mDialog = new Dialog(ct, R.style.DialogBottomTheme);

        Window window = mDialog.getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.width = 250;
        wl.gravity = Gravity.CENTER;
        // 设置显示位置
        window.setAttributes(wl);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setContentView(v);
        mDialog.setOnDismissListener(dismissListener);
        // This runs after setAttributes, so both dimensions end up wrapping the content and the
        // width assigned earlier is replaced.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        return mDialog;

    }

}
