/*
 * Compiles a controller whose only constructor takes an int into a temporary directory, then runs
 * ScannerPackageUtils.start from a fresh class loader that sees that directory and the framework
 * classes, expecting the scan to fail when it tries to instantiate that controller.
 */
package com.servlet.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * 在独立的类加载器中扫描一个目录，其中的Controller没有无参构造函数
 */
public class ScannerPackageUtilsTest {

	@Test
	public void scanFailsOnControllerWithoutNoArgConstructor() throws Exception {
		File dir = Files.createTempDirectory("scan").toFile();
		File src = new File(dir, "IntArgController.java");
		Files.write(src.toPath(), ("@com.servlet.plugin.anotation.Controller public class IntArgController {"
				+ " public IntArgController(int i) {} }").getBytes("UTF-8"));
		URL classes = ScannerPackageUtils.class.getProtectionDomain().getCodeSource().getLocation();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				new File(classes.toURI()).getPath(), "-d", dir.getPath(), src.getPath()));
		// The parent is the system loader's parent, so the framework and the new class load here
		// afresh rather than from the test class path; the InstantiationException is expected two
		// causes below the reflective wrapper.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes },
				ClassLoader.getSystemClassLoader().getParent())) {
			loader.loadClass(ScannerPackageUtils.class.getName()).getMethod("start").invoke(null);
			fail("start must throw");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause().getCause() instanceof InstantiationException);
		}
	}
}
