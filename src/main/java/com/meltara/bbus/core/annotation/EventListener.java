/*
 * Click listener that calls a named method on a handler object by reflection. It is built with the
 * handler and given the method name through the chainable click(). On each click it looks first
 * for method(View), then for a no-argument method of the same name. A missing method or a failure
 * inside the call is only logged.
 */
package com.meltara.bbus.core.annotation;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 作用：注解点击事件，点击时反射调用目标对象的方法 method(View)，没有时调用无参方法
 */
public class EventListener implements View.OnClickListener {

	private static final String TAG = "Tank_" + EventListener.class.getSimpleName();

	private Object handler;

	private String clickMethod;

	public EventListener(Object handler) {
		this.handler = handler;
	}

	public EventListener click(String method) {
		this.clickMethod = method;
		return this;
	}

	@Override
	public void onClick(View v) {
		invokeClickMethod(handler, clickMethod, v);
	}

	private static void invokeClickMethod(Object handler, String methodName, View v) {
		// A listener with no handler, or no name set by click(), ignores clicks.
		if (handler == null || methodName == null) {
			return;
		}
		try {
			Method method = findMethod(handler.getClass(), methodName, View.class);
			if (method != null) {
				method.setAccessible(true);
				method.invoke(handler, v);
				return;
			}
			method = findMethod(handler.getClass(), methodName);
			if (method != null) {
				method.setAccessible(true);
				method.invoke(handler);
			} else {
				Log.e(TAG, "no method " + methodName + " in " + handler.getClass().getName());
			}
		} catch (Exception e) {
			Log.e(TAG, "invoke " + methodName + " failed", e);
		}
	}

	// 沿继承链查找声明的方法（含非public）
	private static Method findMethod(Class<?> clazz, String name, Class<?>... types) {
		// getDeclaredMethod sees private methods but only in one class, so the loop climbs the
		// superclasses. The first class that declares the name and parameter types wins.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}
}
