/*
 * Annotation for local variables that carries a single int value and is declared with runtime
 * retention.
 */
package com.meltara.bbus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.LOCAL_VARIABLE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutViewById {

	int value();

}
