/*
 * Groups four JDBC connection strings: url, password, user and driver.
 */
package com.servlet.plugin.anotation;

/**
 * 用于项目配置文件。目前只支持JDBC配置
 * 
 *
 */
public @interface SQLConnection {
	String url();

	String password();

	String user();

	String driver();
}
