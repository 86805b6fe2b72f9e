/*
 * Runtime-retained method annotation, readable by reflection, with a sync flag that defaults to
 * true.
 */
package com.cm.iot.shareframe.framework.js.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsMethod {

    public boolean sync() default true;
}
