/*
 * Finds the RequestFactory for a package by creating that package's MidRequestFactory class
 * through reflection, and caches one per package name.
 */
package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RequestFactoryProvider {
    private static final Map<String, RequestFactory> factories = new HashMap<>();

    /**
     * For package a.b it loads a.b.MidRequestFactory. On failure it logs and returns null without
     * caching, so later calls retry.
     */
    public static RequestFactory getFactory(String packageName) {
        RequestFactory factory = factories.get(packageName);
        if (factory == null) {
            try {
                factory = (RequestFactory) Class.forName(packageName + ".MidRequestFactory").newInstance();
                factories.put(packageName, factory);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                Log.e("RequestFactoryProducer", "创建MidAbstractRequestFactory<" + packageName + ".MidRequestFactory>失败," + e.toString());
            } catch (ClassNotFoundException e) {
                Log.e("RequestFactoryProducer", "创建MidAbstractRequestFactory<" + packageName + ".MidRequestFactory>失败," + e.toString());
            }
        }
        return factory;
    }
}
