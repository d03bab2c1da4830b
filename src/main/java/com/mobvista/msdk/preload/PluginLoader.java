/*
 * Reaches plugin code through reflection. Each preload method loads a class by name, creates it
 * with its no-argument constructor, looks up a public preload method by parameter types and
 * invokes it, so this class compiles without those plugins. Any failure, including a class not
 * found at runtime, is printed and swallowed. cleanup and prepare do nothing.
 */
package com.mobvista.msdk.preload;

import com.mobvista.msdk.out.PreloadListener;

import java.lang.reflect.Method;
import java.util.Map;

public class PluginLoader {
    public static final String tag = "a";

    public static void preloadNative(Map<String, Object> data, int action, PreloadListener listener) {
        try {
            Class c = Class.forName("com.mobvista.msdk.mvnative.d.a");
            Object o = c.newInstance();
            Method method = c.getMethod("preload", new Class[]{Map.class, int.class, PreloadListener.class});
            // The int is passed as an Integer because invoke takes Objects; reflection unboxes it
            // to match the int parameter.
            method.invoke(o, new Object[]{data, Integer.valueOf(action), listener});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preloadAppWall(Map<String, Object> data) {
        try {
            Class c = Class.forName("com.mobvista.msdk.appwall.service.HandlerProvider");
            Object o = c.newInstance();
            Method method = c.getMethod("preload", new Class[]{Map.class});
            method.invoke(o, new Object[]{data});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanup() {
    }

    public static void prepare() {
    }

}
