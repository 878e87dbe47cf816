/*
 * Pairs a scanned class with one prepared instance and, for controllers, the methods that handle
 * requests. The dispatcher reads the class and methods to route requests. It calls newInstance
 * either to get that shared instance back or to create a fresh object of the class.
 */
package com.servlet.plugin.beans;

import java.lang.reflect.Method;

/***
 * bean对象：包含Controller类，可是有@RequestMapping的method集合，项目启动时创建单例对象，当对象配置@Resource注解时，根据{@link #newInstance(boolean)}创建单例或多例；
 * 
 *
 */
public class Bean {
	private Class clas;
	/**
	 * Stays null when built with the two-argument constructor; findMapping iterates this array, so
	 * a bean routed as a controller needs it set.
	 */
	private Method[] m;
	private Object instance;

	/**
	 * 判断Class是否配置单例
	 * 
	 * <pre>
	 * issingle 为true时，是单例；false按正常反射创建对象
	 * </pre>
	 * 
	 */
	public Object newInstance(boolean issingle) throws InstantiationException, IllegalAccessException {
		if (issingle)
			return instance;
		// Each call reflects a new object, which needs an accessible no-argument constructor; the
		// stored instance is left as it is.
		return clas.newInstance();
	}

	/***
	 * 
	 * @param clas
	 *            指定的构造函数
	 * @param instance
	 *            指定的实例化对象
	 */
	public Bean(Class clas, Object instance) {
		super();
		this.clas = clas;
		this.instance = instance;
	}

	/**
	 * <pre>
	 * 
	 * @param clas
	 *            构造函数
	 * @param m
	 *            ctrl包含@RequestMapping注解的可执行方法
	 * @param instance
	 *            Class的实例化对象
	 */
	public Bean(Class clas, Method[] m, Object instance) {
		super();
		this.clas = clas;
		this.m = m;
		this.instance = instance;
	}

	public Class getClas() {
		return clas;
	}

	public void setClas(Class clas) {
		this.clas = clas;
	}

	public Method[] getM() {
		return m;
	}

	public void setM(Method[] m) {
		this.m = m;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

}
