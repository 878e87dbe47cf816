/*
 * Counts calls per instance; the first count call returns 1.
 */
package com.servlet.plugin.dispatcher;

import com.servlet.plugin.anotation.SQLDAO;

/**
 * 测试用DAO，记录本实例被调用的次数
 */
@SQLDAO
public class TestDao {
	private int calls;

	public int count() {
		return ++calls;
	}
}
