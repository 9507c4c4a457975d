/*
 * Runtime-retained field annotation carrying an int id and a click flag, so reflection can read
 * both while the app runs.
 */
package com.quavanor.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	 int id();
	 
	 /**是否有onclick事件*/
	 boolean click() default false;
}
