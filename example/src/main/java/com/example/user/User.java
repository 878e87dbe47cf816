/*
 * Plain bean for one user, holding an int id, a name and a birthday date, set and read only
 * through its setters and getters.
 */
package com.example.user;

import java.util.Date;

/**
 * 用户
 */
public class User {
	private int id;
	private String name;
	private Date birthday;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
