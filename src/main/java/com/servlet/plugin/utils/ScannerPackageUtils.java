/*
 * Walks the directory tree under the class loader's root resource and turns each .class file path
 * into a qualified class name. It loads each such class and checks it for annotations. A
 * Controller class becomes a Bean holding its RequestMapping methods and a new instance, added to
 * controllerlist. A SQLDAO class becomes a Bean in daolist. start runs the scan at most once per
 * successful pass, and callers read the two static lists afterwards.
 */
package com.servlet.plugin.utils;

import com.servlet.plugin.anotation.Controller;
import com.servlet.plugin.anotation.RequestMapping;
import com.servlet.plugin.anotation.SQLDAO;
import com.servlet.plugin.beans.Bean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描 类路径下所有类 并生成 bean
 */
public class ScannerPackageUtils {
    //    用来存放所有的 controller
    public final static List<Bean> controllerlist = new ArrayList<Bean>();

    /**
     * Beans for SQLDAO classes, each holding the class and one new instance.
     */
    public final static List<Bean> daolist = new ArrayList<Bean>();

    /**
     * Read by start, so that repeat calls return without scanning again.
     */
    private static boolean isload = false;

    private final static ClassLoader classloader = ScannerPackageUtils.class.getClassLoader();

    public static void start() throws UnsupportedEncodingException, URISyntaxException {
        if (isload)
            return;
        // Resource "" resolves to the classpath root, and getPath decodes escapes such as %20 into
        // a usable file path.
        String rootpath = classloader.getResource("").toURI().getPath();
        File file = new File(rootpath);
        try {
            // Each level appends a dot and the entry name, so root/com/a/B.class becomes
            // ".com.a.B.class".
            find(file, "");
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Set only after a whole scan, so a failed scan is tried again by the next call.
        isload = true;
    }

    public static void main(String[] args) throws Exception {
        start();
    }


    // 递归扫描类路径
    private static void find(File file, String name) throws InstantiationException, IllegalAccessException {
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            // listFiles gives null on an I/O or permission failure, and that directory is then
            // skipped.
            if (fs == null)
                return;

            for (File f : fs) {
                find(f, name + "." + f.getName());
            }
        } else if (file.isFile()) {
            System.out.println(name);
            if (name.endsWith(".class")) {
                // Drops the six-character ".class" suffix, so ".com.a.B.class" becomes ".com.a.B".
                name = name.substring(0, name.length() - 6);
                if (name.startsWith(".")) {
                    // Removing the leading dot gives the binary name that loadClass expects, such
                    // as "com.a.B".
                    String qualifiedname = name.substring(1, name.length());
                    try {
                        Class cls = classloader.loadClass(qualifiedname);

                        // 判断类对象上是否标有 controller 注解
                        if (cls.getAnnotation(Controller.class) != null) {
                            // Only methods declared on the class itself are taken, not inherited
                            // ones.
                            Method[] ms = getMethodByAnotation(cls, RequestMapping.class);
                            // Needs an accessible no-arg constructor; otherwise the exception ends
                            // the entire scan and start throws.
                            controllerlist.add(new Bean(cls, ms, cls.newInstance()));
                        } else if (cls.getAnnotation(SQLDAO.class) != null) {
                            daolist.add(new Bean(cls, cls.newInstance()));
                        }
                        cls = null;
                    } catch (ClassNotFoundException e) {
                        // A class that cannot be found is reported and skipped, and the walk goes
                        // on.
                        System.out.println(qualifiedname + ".class" + "加载失败");
                    }
                }
            }
        }
    }

    // 获得 被指定注解修饰的方法
    private static Method[] getMethodByAnotation(Class cls, Class anotationclas) {
        // Includes private methods but excludes inherited ones.
        Method[] ms = cls.getDeclaredMethods();// 获得自己声明的方法
        Set<Method> set = new HashSet<Method>();

        for (Method m : ms) {
            Annotation an = m.getAnnotation(anotationclas);
            if (an != null)    // 该注解是方法上
                set.add(m);
        }
        // The order of the array is unspecified because it comes from a HashSet, and the array is
        // empty when no method matches.
        return set.toArray(new Method[0]);
    }
}
