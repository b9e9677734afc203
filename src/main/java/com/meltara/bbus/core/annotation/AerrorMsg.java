/*
 * Field annotation, kept at run time and read by AnnotationFactory.getErrorMsg, that gives the
 * message text for an error-code constant.
 */
package com.meltara.bbus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AerrorMsg {
	public String errorMsg() default "网络服务异常，请稍后再试";
}
