/*
 * Field annotation that AnnotationFactory.initView reads in order to fill the field with the view
 * of that id.
 */
package com.meltara.bbus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 利用元技术实现注解XML中的View的ID绑定
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewById {

	int value();

	/**
	 * Empty by default, in which case no click listener is attached.
	 */
	String click() default "";

}
