package com.servlet.plugin.dispatcher;

import java.util.Date;

/**
 * 测试用JavaBean
 */
public class TestPojo extends BasePojo {
	private String name;
	private Date birthday;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
}
