/*
 * Abstract custom-drawn View that only forwards the three standard constructors to View and
 * declares the init, logic and drawView hooks; nothing here calls them, so subclasses decide when
 * each runs.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自绘控件基类：构造方法只调用父类，子类设置好自己的字段后自行调用init
 */
public abstract class BaseView extends View {

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化资源与画笔
	 */
	public abstract void init(Context context, AttributeSet attrs);

	/**
	 * 每帧绘制前的状态计算
	 */
	public abstract void logic();

	/**
	 * 每帧的绘制
	 */
	public abstract void drawView();
}
