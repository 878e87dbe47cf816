/*
 * Keeps users in an insertion-ordered map keyed by id, so saving an existing id replaces that
 * entry; every access is synchronized, and list returns a new list copied from the map's values.
 */
package com.example.user;

import com.servlet.plugin.anotation.SQLDAO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户DAO，数据保存在内存中（无数据库）
 */
@SQLDAO
public class UserDao {
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();

	public synchronized void save(User user) {
		users.put(user.getId(), user);
	}

	public synchronized List<User> list() {
		return new ArrayList<User>(users.values());
	}

	public synchronized User get(int id) {
		return users.get(id);
	}
}
