/*
 * Holds only an id, which subclasses inherit for bean binding.
 */
package com.servlet.plugin.dispatcher;

/**
 * 测试用父类，字段由子类继承
 */
public class BasePojo {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
