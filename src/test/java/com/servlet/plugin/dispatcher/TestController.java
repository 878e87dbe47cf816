/*
 * Supplies one mapping per dispatcher behaviour checked over HTTP: routing, method checks, form
 * charset, parameter and bean binding, DAO injection scopes, and how a result is written,
 * redirected, forwarded or rejected. Each method's return value is what the test compares.
 */
package com.servlet.plugin.dispatcher;

import com.servlet.plugin.anotation.Controller;
import com.servlet.plugin.anotation.RequestMapping;
import com.servlet.plugin.anotation.RequestParameter;
import com.servlet.plugin.anotation.Resource;
import com.servlet.plugin.anotation.ResponseBody;
import com.servlet.plugin.enu.HttpMethod;
import com.servlet.plugin.enu.Scope;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 测试用Controller，由ScannerPackageUtils从测试类路径扫描
 */
@Controller
@RequestMapping("/t")
public class TestController {
	/**
	 * Shared across requests; the test expects its count to rise on every call.
	 */
	@Resource(scope = Scope.SINGLE)
	private TestDao single;
	/**
	 * Injected without a scope; the test expects a fresh instance per request, so its count is 1
	 * each time.
	 */
	@Resource
	private TestDao multi;

	@RequestMapping("/hello.action")
	@ResponseBody
	public String hello() {
		return "hello";
	}

	@RequestMapping(value = "/post.action", type = HttpMethod.POST)
	@ResponseBody
	public String post() {
		return "posted";
	}

	@RequestMapping(value = "/echo.action", charset = "GBK")
	@ResponseBody(charset = "UTF-8")
	public String echo(String text) {
		return text;
	}

	/**
	 * Parameters bind by name unless RequestParameter renames them; the request, session and
	 * servlet context arrive as the current request's own objects.
	 */
	@RequestMapping("/params.action")
	@ResponseBody
	public String params(int age, @RequestParameter("no") Integer number, String name, Integer missing,
			HttpServletRequest rq, HttpSession session, ServletContext context) {
		return age + "," + number + "," + name + "," + missing + "," + rq.getRequestURI() + ","
				+ (session == rq.getSession()) + "," + (context == rq.getServletContext());
	}

	@RequestMapping("/pojo.action")
	@ResponseBody(charset = "UTF-8")
	public TestPojo pojo(TestPojo pojo) {
		return pojo;
	}

	@RequestMapping("/dao.action")
	@ResponseBody
	public String dao() {
		return single.count() + "," + multi.count();
	}

	/** 并发请求不得替换本次请求注入的对象 */
	@RequestMapping("/race.action")
	@ResponseBody
	public String race() throws InterruptedException {
		// Keeping the injected reference before sleeping lets the comparison detect whether a
		// concurrent request replaced the field meanwhile.
		TestDao mine = multi;
		Thread.sleep(500);
		return "" + (mine == multi);
	}

	@RequestMapping("/fail.action")
	@ResponseBody
	public String fail() {
		throw new IllegalStateException("failed");
	}

	@RequestMapping("/json.action")
	@ResponseBody
	public Map<String, String> json() {
		return Collections.singletonMap("name", "张三");
	}

	@RequestMapping("/raw.action")
	@ResponseBody
	public String raw() {
		// The redirect: prefix stays literal text because this method has ResponseBody.
		return "redirect:raw";
	}

	@RequestMapping("/redirect.action")
	public String redirect() {
		return "redirect:x";
	}

	@RequestMapping("/forward.action")
	public String forward(HttpServletRequest rq) {
		rq.setAttribute("msg", "forwarded");
		return "/view";
	}

	@RequestMapping("/write.action")
	public void write(HttpServletResponse rp) throws IOException {
		rp.getWriter().print("written");
	}

	/**
	 * Without ResponseBody, returning a number is expected to be rejected rather than used as a
	 * view path.
	 */
	@RequestMapping("/nobody.action")
	public Object nobody() {
		return 1;
	}
}
