/*
 * Bean combining an inherited id with a name and a birthday date, used to check that binding fills
 * superclass setters and parses dates from request text.
 */
package com.servlet.plugin.dispatcher;

import java.io.Serializable;
import java.util.Date;

/**
 * 测试用JavaBean
 */
public class TestPojo extends BasePojo implements Serializable {
	// 没有setter的字段，绑定时跳过
	private static final long serialVersionUID = 1L;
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
