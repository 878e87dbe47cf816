/*
 * Runs the dispatcher servlet inside an embedded Jetty server and checks it only through real HTTP
 * calls. start builds two contexts once for the class, call opens a connection, body reads the
 * reply from the normal or error stream, and each test asserts the status, headers and body that
 * the test controller's mappings produce. Dispatcher failures are expected as status 500 with the
 * exception name in the body.
 */
package com.servlet.plugin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在内嵌Jetty中按@WebServlet的映射运行MyDispatcher，通过HTTP请求测试各项分发功能
 */
public class MyDispatcherTest {
	private static Server server;
	private static int port;

	/** 测试用视图，输出请求属性msg */
	public static class ViewServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest rq, HttpServletResponse rp) throws IOException {
			rp.getWriter().print("view:" + rq.getAttribute("msg"));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		// Init order 1 makes Jetty load the dispatcher during start instead of on the first
		// request.
		context.addServlet(MyDispatcher.class, "*.action").setInitOrder(1);
		context.addServlet(ViewServlet.class, "/view");
		// A second context with a two-segment path checks that the same mapping still resolves
		// under a longer context path.
		ServletContextHandler nested = new ServletContextHandler();
		nested.setContextPath("/shop/admin");
		nested.addServlet(MyDispatcher.class, "*.action");
		server.setHandler(new ContextHandlerCollection(context, nested));
		server.start();
		// The connector is given no port, so the port chosen at start is read here and call builds
		// every URL from it.
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** 发送请求；form不为null时以表单POST */
	private static HttpURLConnection call(String path, byte[] form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so the test can read the 302 status and Location header
		// itself.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			// Enabling output makes HttpURLConnection send a POST, even for an empty form; a null
			// form leaves a GET.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form);
		}
		return c;
	}

	private static String body(HttpURLConnection c, String charset) throws IOException {
		// At status 400 or above the body is readable only from the error stream.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString(charset);
	}

	private static String get(String path) throws IOException {
		HttpURLConnection c = call(path, null);
		// get requires status 200, so tests that expect errors use call and check the status
		// themselves.
		assertEquals(200, c.getResponseCode());
		return body(c, "UTF-8");
	}

	@Test
	public void dispatchesByClassAndMethodPath() throws IOException {
		assertEquals("hello", get("/app/t/hello.action"));
		HttpURLConnection c = call("/app/t/none.action", null);
		assertEquals(500, c.getResponseCode());
		assertTrue(body(c, "UTF-8").contains("NotFoundURLMapping"));
		assertEquals("hello", get("/shop/admin/t/hello.action"));
		assertEquals(500, call("/app/t/fail.action", null).getResponseCode());
	}

	@Test
	public void checksHttpMethod() throws IOException {
		// A GET to a POST-only mapping fails with HttpRequestMethodNotMapping, while hello, mapped
		// for all methods, also answers a POST.
		HttpURLConnection c = call("/app/t/post.action", null);
		assertEquals(500, c.getResponseCode());
		assertTrue(body(c, "UTF-8").contains("HttpRequestMethodNotMapping"));
		assertEquals("posted", body(call("/app/t/post.action", new byte[0]), "UTF-8"));
		assertEquals("hello", body(call("/app/t/hello.action", new byte[0]), "UTF-8"));
	}

	@Test
	public void decodesFormInMappingCharset() throws IOException {
		// The value is percent-encoded from GBK bytes, so echo returns it intact only if the form
		// is decoded with the mapping charset GBK; the reply is read as UTF-8 because echo sets
		// that body charset.
		byte[] form = ("text=" + URLEncoder.encode("中文", "GBK")).getBytes("ISO-8859-1");
		assertEquals("中文", body(call("/app/t/echo.action", form), "UTF-8"));
	}

	@Test
	public void bindsParameters() throws IOException {
		// Expected order: age as int, no bound to number through its annotation, name, missing as
		// null, the request URI, then identity checks for the session and servlet context.
		assertEquals("30,7,Tom,null,/app/t/params.action,true,true",
				get("/app/t/params.action?age=30&no=7&name=Tom"));
	}

	@Test
	public void bindsPojoWithInheritedFieldAndDates() throws Exception {
		// id comes through the inherited setter; the birthday returns as epoch milliseconds,
		// compared with the same day parsed locally.
		JSONObject pojo = JSONObject.parseObject(get("/app/t/pojo.action?id=5&name=Tom&birthday=2020-01-02"));
		assertEquals(5, pojo.getIntValue("id"));
		assertEquals("Tom", pojo.getString("name"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02").getTime(), pojo.getLongValue("birthday"));
		// The plus sign decodes to a space, so this checks that a full date-time is accepted too.
		pojo = JSONObject.parseObject(get("/app/t/pojo.action?birthday=2020-01-02+03:04:05"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05").getTime(),
				pojo.getLongValue("birthday"));
	}

	@Test
	public void injectsSingleAndMultiDao() throws Exception {
		String[] first = get("/app/t/dao.action").split(",");
		String[] second = get("/app/t/dao.action").split(",");
		// The single-scope DAO is shared, so its count rises by one between calls, while the other
		// starts at 1 each request.
		assertEquals(Integer.parseInt(first[0]) + 1, Integer.parseInt(second[0]));
		assertEquals("1", first[1]);
		assertEquals("1", second[1]);
		// The first race request sleeps inside the controller in another thread; the second
		// arrives about 200 ms later, and both must still see their own injected DAO.
		FutureTask<String> racing = new FutureTask<String>(() -> get("/app/t/race.action"));
		new Thread(racing).start();
		Thread.sleep(200);
		assertEquals("true", get("/app/t/race.action"));
		assertEquals("true", racing.get());
	}

	@Test
	public void writesResponses() throws IOException {
		HttpURLConnection c = call("/app/t/json.action", null);
		// json sets no body charset, so gbk is the default the test expects, and the body is
		// decoded with it.
		assertEquals("application/json;charset=gbk", c.getContentType().toLowerCase());
		assertEquals("{\"name\":\"张三\"}", body(c, "GBK"));
		assertEquals("application/json;charset=utf-8", call("/app/t/pojo.action", null).getContentType().toLowerCase());
		// With ResponseBody a string beginning with redirect: is written as-is.
		assertEquals("redirect:raw", get("/app/t/raw.action"));
		c = call("/app/t/redirect.action", null);
		assertEquals(302, c.getResponseCode());
		// Without ResponseBody, redirect:x becomes a 302 to x under the context path.
		assertEquals("/app/x", new URL(c.getHeaderField("Location")).getPath());
		assertEquals("view:forwarded", get("/app/t/forward.action"));
		assertEquals("written", get("/app/t/write.action"));
		c = call("/app/t/nobody.action", null);
		c.setRequestProperty("Accept-Charset", "UTF-8");
		assertEquals(500, c.getResponseCode());
		assertTrue(body(c, "UTF-8").contains("必须加上ResponseBody注解"));
	}
}
