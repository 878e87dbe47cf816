package com.servlet.plugin.anotation;

import com.servlet.plugin.enu.Scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 用于对象注入。组合使用@Controller，@SQLDAO可完成Bean对象的IOC创建管理
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Resource {
	/**
	 * @see com.servlet.plugin.dispatcher.MyDispatcher 服务分发器解析注解时，通过是否支持多例创建或是返回单例对象
	 * 
	 */
	Scope scope() default Scope.MULTI;
}
