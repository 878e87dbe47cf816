/*
 * Routes user requests under the /user prefix to a UserDao injected with single scope. add accepts
 * only POST, stores the bound User and redirects to the list; list and get write their data as the
 * response body; show puts one user in the request under the name user and forwards to a JSP.
 */
package com.example.user;

import com.servlet.plugin.anotation.Controller;
import com.servlet.plugin.anotation.RequestMapping;
import com.servlet.plugin.anotation.Resource;
import com.servlet.plugin.anotation.ResponseBody;
import com.servlet.plugin.enu.HttpMethod;
import com.servlet.plugin.enu.Scope;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户Controller，地址为 /example/user/*.action
 */
@Controller
@RequestMapping("/user")
public class UserController {
	@Resource(scope = Scope.SINGLE)
	private UserDao userDao;

	@RequestMapping(value = "/add.action", type = HttpMethod.POST)
	public String add(User user) {
		userDao.save(user);
		return "redirect:user/list.action";
	}

	@RequestMapping("/list.action")
	@ResponseBody
	public List<User> list() {
		return userDao.list();
	}

	@RequestMapping("/get.action")
	@ResponseBody
	public User get(int id) {
		return userDao.get(id);
	}

	@RequestMapping("/show.action")
	public String show(int id, HttpServletRequest rq) {
		rq.setAttribute("user", userDao.get(id));
		return "/WEB-INF/show.jsp";
	}
}
