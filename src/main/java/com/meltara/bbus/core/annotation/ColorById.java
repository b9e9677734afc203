/*
 * Field annotation holding a color resource id, whose resolved int AnnotationFactory writes into
 * the field.
 */
package com.meltara.bbus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColorById {

	int value();

}
