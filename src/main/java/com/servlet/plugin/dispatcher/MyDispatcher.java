/*
 * Routes each *.action request to a scanned controller method and writes its result back. init
 * fills the controller and DAO lists in ScannerPackageUtils once, and every request reads them as
 * shared static state. service strips the context path and findMapping picks the bean and method.
 * doRequest checks the HTTP method, binds arguments, injects @Resource fields and invokes the
 * method. doResponse then turns the return value into JSON, a redirect or a forward. One
 * controller instance per bean serves all requests.
 */
package com.servlet.plugin.dispatcher;

import com.alibaba.fastjson.JSONObject;
import com.servlet.plugin.anotation.RequestMapping;
import com.servlet.plugin.anotation.RequestParameter;
import com.servlet.plugin.anotation.Resource;
import com.servlet.plugin.anotation.ResponseBody;
import com.servlet.plugin.beans.Bean;
import com.servlet.plugin.enu.HttpMethod;
import com.servlet.plugin.enu.Scope;
import com.servlet.plugin.exception.HttpRequestMethodNotMapping;
import com.servlet.plugin.exception.NotFoundURLMapping;
import com.servlet.plugin.utils.ScannerPackageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/***
 * 核心分发器。负责服务分发和响应
 * 
 *
 */
@WebServlet(loadOnStartup = 1, value = { "*.action" })
public class MyDispatcher extends HttpServlet {

	// Scanning runs once at startup (loadOnStartup = 1). A failed scan fails the servlet's start.
	@Override
	public void init(ServletConfig config) throws ServletException {
		try {
			ScannerPackageUtils.start();// 项目启动时给Bean对象赋值
		} catch (UnsupportedEncodingException | URISyntaxException e) {
			throw new ServletException(e);
		}
	}

	@Override
	public void service(ServletRequest req, ServletResponse rep) throws ServletException, IOException {
		HttpServletRequest rq = (HttpServletRequest) req;
		HttpServletResponse rp = (HttpServletResponse) rep;
		String uri = rq.getRequestURI();
		String cxtpath = rq.getContextPath().trim();
		// Strips exactly the context path: "/shop/admin/user/list.action" becomes
		// "/user/list.action".
		if ("".equals(cxtpath))
			uri = uri.substring(uri.indexOf("/"), uri.length());
		else
			uri = uri.substring(cxtpath.length(), uri.length());
		// A null result means no controller prefix plus method path equals the stripped URI, which
		// ends in NotFoundURLMapping below.
		Object[] obj = findMapping(uri, ScannerPackageUtils.controllerlist);// 根据请求路径，获取Bean对象和可执行的method方法
		if (obj != null) {
			Bean b = (Bean) obj[0];
			Method m = (Method) obj[1];
			// Reflection failures and exceptions of the controller method reach the container as
			// ServletException.
			try {
				// doRequest runs first, so if the controller method throws, doResponse never runs
				// and nothing is written.
				Object rs = doRequest(rq, rp, b, m);
				doResponse(rq, rp, b, m, rs);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| InstantiationException e) {
				throw new ServletException(e);
			} finally {
				b = null;
				m = null;
			}
		} else {
			throw new NotFoundURLMapping("找不到请求的资源");
		}
	}

	/**
	 * 将请求返回值通过四种方式写给客户端：1、将返回内容以Json响应回去，2、Controller类含有方法将返回值响应给客户端；<br>
	 * 3、以重定向跳转响应给客户端；4、以请求转发方式跳转页面响应回去。
	 */
	private void doResponse(HttpServletRequest rq, HttpServletResponse rp, Bean b, Method m, Object rs)
			throws UnsupportedEncodingException, IOException, ServletException {
		// A null return writes nothing, leaving the response to whatever the controller did with
		// HttpServletResponse itself.
		if (rs != null) {
			ResponseBody rpbody = m.getAnnotation(ResponseBody.class);// 获取ResponseBody配置
			if (rs instanceof String) {// 判断返回类型是否属于字符串(判断URL跳转)
				String value = (String) rs;
				// A String returned from a @ResponseBody method is sent as the body unchanged, in
				// the annotation's charset, before any redirect or forward check.
				if (rpbody != null)
					writeJSON(value.getBytes(rpbody.charset()), rpbody.charset(), rp);
				else if (value.startsWith("redirect:")) {
					// Nine is the length of "redirect:". Example: "redirect:login.jsp" under
					// context "/shop" becomes "/shop/login.jsp", and under the root context it
					// becomes "/login.jsp".
					value = value.substring(value.indexOf("redirect:") + 9, value.length());
					String cxtpath = rq.getContextPath().trim();
					if ("".equals(cxtpath))// 根路径
						value = "/" + value;
					else
						value = cxtpath + "/" + value;
					rp.sendRedirect(value);
				} else
					rq.getRequestDispatcher(value).forward(rq, rp);
			} else {// 返回对象不为String
				// Any non-String return needs @ResponseBody; fastjson serialises it and the text
				// is encoded in the annotation's charset.
				if (rpbody != null)
					writeJSON(JSONObject.toJSONString(rs).getBytes(rpbody.charset()), rpbody.charset(), rp);// 写返回数据
				else
					throw new RuntimeException("" + b.getClas() + m + "的返回值不为String时必须加上ResponseBody注解");
			}
		}
	}

	/**
	 * 服务处理。处理Controller类方法交给replace参数对象，通过返回类型返回给客户端
	 */
	private Object doRequest(HttpServletRequest rq, HttpServletResponse rp, Bean ctrl, Method m)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException,
			UnsupportedEncodingException {
		// 方法是否允许的请求方式
		HttpMethod t = m.getAnnotation(RequestMapping.class).type();
		// The HTTP method is checked before any argument is bound or field injected, so a mismatch
		// leaves the controller untouched.
		if (!checkType(t, rq.getMethod()))
			throw new HttpRequestMethodNotMapping(ctrl.getClas() + "的方法：" + m.getName() + "的注解RequestMapping配置异常。当前请求方法为：" + rq
					.getMethod() + ",配置限定为：" + t);
		RequestMapping rqm = m.getAnnotation(RequestMapping.class);
		// Must come before registerParameter: the container applies the request charset only if it
		// is set before the first getParameter call.
		rq.setCharacterEncoding(rqm.charset());
		// ==========方法参数注册
		Parameter[] params = m.getParameters();
		// Arguments are bound outside the lock, so per controller only injection and invocation
		// run one at a time.
		Object[] values = registerParameter(params, rq, rp);
		// ==========注入对象=====
		// The controller is shared, so injection and call hold its lock; otherwise a concurrent
		// request could replace the injected objects in between.
		synchronized (ctrl) {
			registerField(ctrl);
			return m.invoke(ctrl.getInstance(), values);// 服务响应返回值
		}
	}

	/**
	 * 注入Controller类含有@Resource注解的非空对象
	 */
	private void registerField(Bean ctrl) throws IllegalArgumentException, IllegalAccessException, InstantiationException {
		Field[] fields = ctrl.getClas().getDeclaredFields();
		for (Field field : fields) {
			Resource resource = field.getAnnotation(Resource.class);
			if (resource != null) {
				Class type = field.getType();
				field.setAccessible(true);
				Scope scope = resource.scope();
				for (Bean b : ScannerPackageUtils.daolist) {
					// Matching uses class identity, so a field typed as an interface or superclass
					// of a DAO never matches and keeps its current value; the first equal DAO
					// wins.
					if (type == b.getClas()) {
						// SINGLE hands out the DAO bean's stored instance; MULTI, the default,
						// creates a new DAO for this request.
						field.set(ctrl.getInstance(), b.newInstance(scope == Scope.SINGLE));// 根据是单例实例化给field赋值
						break;
					}
				}
			}
		}
	}

	/**
	 * 获取可执行方法参数注册
	 */
	private static Object[] registerParameter(Parameter[] params, HttpServletRequest rq, HttpServletResponse rp) {
		// One slot per declared parameter, in order, so the array lines up with Method.invoke's
		// argument list; unhandled types stay null.
		Object[] values = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			Class type = params[i].getType();
			String pn = params[i].getName(); // 参数名
			RequestParameter rqparam = params[i].getAnnotation(RequestParameter.class);
			if (rqparam != null && rqparam.value() != null)
				pn = rqparam.value();// 获取对应的配置参数名称
			String value = rq.getParameter(pn); // 参数名对应的值
			if (type == int.class) {
				// A missing parameter gives null here, and Integer.parseInt then throws
				// NumberFormatException, which is not caught; an Integer argument gets null
				// instead.
				values[i] = Integer.parseInt(value);
			} else if (type == Integer.class) {
				values[i] = (value == null ? null : new Integer(value));
			} else if (type == HttpServletRequest.class) {
				values[i] = rq;
			} else if (type == HttpServletResponse.class) {
				values[i] = rp;
			} else if (type == HttpSession.class) {
				values[i] = rq.getSession();
			} else if (type == ServletContext.class) {
				values[i] = rq.getServletContext();
			} else if (type == String.class) {
				values[i] = value;
			} else if (type == List.class || type == Map.class) {
				// List和Map类型不绑定，保持null
			} else {// 类似于JavaBean对象
				try {
					// Any other type is built as a bean from request parameters; if binding
					// throws, the stack trace is printed and the argument stays null.
					values[i] = bindPojoParameter(type, rq);
				} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException
						| IllegalArgumentException | InvocationTargetException | ParseException e) {
					e.printStackTrace();
				}
			} // other type
		}
		return values;
	}

	/**
	 * 方法参数注册-自定义对象类
	 */
	private static Object bindPojoParameter(Class cls, HttpServletRequest rq) throws InstantiationException,
			IllegalAccessException, NoSuchMethodException, SecurityException, ParseException, IllegalArgumentException,
			InvocationTargetException {
		// Needs an accessible no-argument constructor; fields are gathered from cls and each
		// superclass up to, but not including, Object.
		Object obj = cls.newInstance();
		Class ps = cls;
		List<Field> fieldlist = new ArrayList<Field>(100);
		do {
			fieldlist.addAll(Arrays.asList(ps.getDeclaredFields()));
			ps = ps.getSuperclass();
		} while (ps != Object.class);// 获取类的属性（包括继承树上的类）
		for (Field f : fieldlist) {
			String fieldname = f.getName();
			Class<?> type = f.getType();
			// --------获取赋值方法
			String setter = "set" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1, fieldname.length());
			// For field "userName" this looks up public setUserName(type). A field without such a
			// setter is skipped, and the other fields still bind.
			Method settermethod = null;
			try {
				settermethod = cls.getMethod(setter, type);
			} catch (NoSuchMethodException e) {
			}
			if (settermethod == null)
				continue;// 找不到赋值方法
			// --------通过request获取值
			String oriv = rq.getParameter(fieldname);
			if (oriv == null)
				continue; // 请求没有传入该参数
			Object value = null; // 获取Field值
			// Only int, Integer, String and Date are converted; for any other field type the
			// setter is invoked with null when its parameter is present.
			if (type == int.class) {
				value = Integer.parseInt(oriv);
			} else if (type == Integer.class) {
				value = (oriv == null ? null : new Integer(oriv));
			} else if (type == String.class) {
				value = oriv;
			} else if (type == Date.class) {
				// Accepts yyyy-MM-dd HH:mm:ss with a space or tab between date and time (a tab is
				// replaced before parsing), or plain yyyy-MM-dd; any other text leaves value null.
				if (oriv.matches("^\\d{4}[-]\\d{2}[-]\\d{2}([ ]|\t)\\d{2}([:]\\d{2}){2}$"))
					value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oriv.replace('\t', ' '));
				else if (oriv.matches("^\\d{4}[-]\\d{2}[-]\\d{2}$"))
					value = new SimpleDateFormat("yyyy-MM-dd").parse(oriv);
			} // other type ..
			settermethod.invoke(obj, value);
		} // 需要继续完善类型匹配
		return obj;
	}

	private static boolean checkType(HttpMethod t, String method) {
		if (t == HttpMethod.ALL)
			return true;
		// Exact, case-sensitive comparison: a GET mapping matches only the method string "GET",
		// while ALL accepts every method.
		if (method.compareTo(t.name().toUpperCase()) == 0)
			return true;
		return false;
	}

	/**
	 * <pre>
	 * 寻找对应的URL
	 * 
	 * @param uri 请求地址
	 * @param listctrlb 含有@Controller类
	 */
	private Object[] findMapping(String uri, List<Bean> listctrlb) {
		// Beans are tried in list order, and the first whose class prefix starts the URI and whose
		// method's full path equals it wins. Example: prefix "/user" plus method "/list.action"
		// matches "/user/list.action".
		for (Bean bean : listctrlb) {// 获取Class类下所有方法
			RequestMapping rqmapping = (RequestMapping) bean.getClas().getAnnotation(RequestMapping.class);
			if (rqmapping == null)
				continue;// 类必须包含@RequestMapping注解
			String prefix = rqmapping.value();
			// A plain string prefix test, so "/user" also lets "/username/..." through to the
			// method loop, where full equality is still required.
			if (uri.startsWith(prefix)) {
				Method[] mth = bean.getM();
				for (Method m : mth) {
					RequestMapping rqmp = m.getAnnotation(RequestMapping.class);
					if (rqmp == null)
						continue;
					String path = prefix + rqmp.value();
					if (uri.compareTo(path) == 0) {
						return new Object[] { bean, m };
					}
				}
			}
		}
		return null;
	}

	/**
	 * 返回客户端JSON格式的数据
	 */
	private static void writeJSON(byte[] data, String charset, HttpServletResponse rp) throws IOException {
		// Content-Length is the encoded byte count, which differs from the character count for
		// multi-byte charsets.
		rp.setContentType("application/json;charset=" + charset);
		rp.setContentLength(data.length);
		rp.getOutputStream().write(data);
	}

}
