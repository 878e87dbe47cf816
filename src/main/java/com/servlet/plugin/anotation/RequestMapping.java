package com.servlet.plugin.anotation;

import com.servlet.plugin.enu.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 请求映射。类上为URL前缀，方法上为其余路径，组合使用@Controller完成服务分发
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface RequestMapping {
	/**
	 * 请求路径
	 */
	String value();

	/**
	 * 允许的请求方式，默认值为ALL
	 */
	HttpMethod type() default HttpMethod.ALL;

	/**
	 * 请求编码，默认值为UTF-8
	 */
	String charset() default "UTF-8";
}
