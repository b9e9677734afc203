/*
 * Injects layouts, views, click handlers and resources into Activities and Fragments by reading
 * annotations on their class and declared fields through reflection, and also maps error codes to
 * messages. initActivity sets the content layout first, so the decor view already contains it when
 * initView looks up ids, and then fills resource fields. initFragment inflates the layout itself
 * and returns it, or returns null when the Fragment class lacks ContentById. Each field is handled
 * separately: a failure on one field is logged and the loop goes on.
 */
package com.meltara.bbus.core.annotation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

public class AnnotationFactory {

	private static final String TAG = "Tank_" + AnnotationFactory.class.getSimpleName();

	public static void initActivity(Activity activity) {
		initContent(activity);
		initView(activity, activity.getWindow().getDecorView());
		initResource(activity, activity);
	}

	public static View initFragment(Fragment fragment, LayoutInflater layoutInflater) {
		View mView = null;

		ContentById contentViewById = fragment.getClass().getAnnotation(ContentById.class);

		if (contentViewById != null) {

			int viewId = contentViewById.value();
			// Inflating with a null parent returns the detached root of the layout, and that root
			// is what the caller gets back.
			mView = layoutInflater.inflate(viewId, null);
			initView(fragment, mView);
			// When the Fragment has no Activity yet, resources are skipped, because initResource
			// requires a non-null Context.
			initResource(fragment, fragment.getActivity());

		}

		return mView;
	}

	private static void initContent(Activity activity) {
		ContentById contentViewById = activity.getClass().getAnnotation(ContentById.class);

		if (contentViewById != null) {
			int viewId = contentViewById.value();
			activity.setContentView(viewId);
		}
	}

	private static void initResource(Object object, Context ct) {
		// getDeclaredFields covers only fields declared on the object's own class, not inherited
		// ones.
		Field[] fields = object.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0 && ct != null) {
			for (Field field : fields) {
				ArrayById arrayById = field.getAnnotation(ArrayById.class);
				StringById stringById = field.getAnnotation(StringById.class);
				ColorById colorById = field.getAnnotation(ColorById.class);

				try {

					// At most one annotation is applied to each field, checked in the order array,
					// string, color. getColor yields an int, so a color field of an incompatible
					// type throws here, and the catch logs it.
					if (arrayById != null) {
						int value = arrayById.value();
						field.setAccessible(true);
						field.set(object, ct.getResources().getStringArray(value));
					} else if (stringById != null) {
						int value = stringById.value();
						field.setAccessible(true);
						field.set(object, ct.getResources().getString(value));
					} else if (colorById != null) {
						int value = colorById.value();
						field.setAccessible(true);
						field.set(object, ct.getResources().getColor(value));
					}

				}

				catch (Exception e) {
					Log.e(TAG, "initResource-->" + field.getName() + ": " + e);
				}

			}
		}
	}

	public static void initView(Object injectedSource, View sourceView) {

		Field[] fields = injectedSource.getClass().getDeclaredFields();

		if (fields != null && fields.length > 0) {

			for (Field field : fields) {

				ViewById viewById = field.getAnnotation(ViewById.class);

				if (viewById != null) {

					try {

						int viewId = viewById.value();
						View mSetView = sourceView.findViewById(viewId);

						// A view id that is not found leaves the field unchanged and attaches no
						// click listener.
						if (mSetView != null) {
							field.setAccessible(true);
							field.set(injectedSource, mSetView);
							String clickMethod = viewById.click();

							if (!TextUtils.isEmpty(clickMethod)) {
								setViewClickListener(injectedSource, field, clickMethod);
							}
						}
					}

					catch (Exception e) {
						Log.e(TAG, "initView-->" + field.getName() + ": " + e);
					}
				}

			}
		}
	}

	private static void setViewClickListener(Object injectedSource, Field field, String clickMethod) {
		try {
			field.setAccessible(true);
			// Reads back the view just stored, so the listener is bound to the same object that
			// the field holds.
			Object obj = field.get(injectedSource);

			if (obj instanceof View) {
				((View) obj).setOnClickListener(new EventListener(injectedSource).click(clickMethod));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Finds the static field of errorClass whose value equals errorCode and returns its AerrorMsg text
	public static String getErrorMsg(String errorCode, Class<?> errorClass) {
		// A null class gets the same fallback text as the default of AerrorMsg.
		if (errorClass == null) {
			return "网络服务异常，请稍后再试";
		}
		Field[] fields = errorClass.getDeclaredFields();

		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				// Without setAccessible, a private constant throws IllegalAccessException, which
				// is logged before the search goes on. A null errorCode makes trim throw
				// NullPointerException, which neither catch handles.
				try {
					// field.get("") reads static fields. The trimmed code is compared with equals,
					// so non-String constants never match; a field without AerrorMsg is passed over.
					if (errorCode.trim().equals(field.get("")) && field.isAnnotationPresent(AerrorMsg.class)) {
						return field.getAnnotation(AerrorMsg.class).errorMsg();
					}
				} catch (IllegalAccessException e) {
					Log.e(TAG, "getErrorMsg-->IllegalAccessException" + e.getMessage());
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "getErrorMsg-->IllegalArgumentException" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		// Reached when no annotated field matches, and returns the same text as AerrorMsg's
		// default.
		return "网络服务异常，请稍后再试";

	}

}
