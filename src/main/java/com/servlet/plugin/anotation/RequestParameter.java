/*
 * Sets the request parameter name that a controller method argument binds to, instead of the
 * argument's reflected name.
 */
package com.servlet.plugin.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * Controller类方法传参时，定义参数名称
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface RequestParameter {
	String value();
}
