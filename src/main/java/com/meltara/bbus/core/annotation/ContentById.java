/*
 * Class annotation holding the layout id that AnnotationFactory sets as Activity content or
 * inflates for a Fragment.
 */
package com.meltara.bbus.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentById {

	int value();

}
