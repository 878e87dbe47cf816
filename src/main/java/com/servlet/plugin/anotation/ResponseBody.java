package com.servlet.plugin.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 当Controller类下的方法，返回值非String时，必须加上ResponseBody注解，完成JSON格式返回请求数据；
 * 
 * 默认的响应编码为GBK
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ResponseBody {
	/**
	 * 响应编码，默认值为GBK
	 */
	String charset() default "GBK";
}
