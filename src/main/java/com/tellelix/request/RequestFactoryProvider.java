package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RequestFactoryProvider {
    private static final Map<String, RequestFactory> factories = new HashMap<>();

    public static RequestFactory getFactory(String str) {
        RequestFactory factory = factories.get(str);
        if (factory == null) {
            try {
                factory = (RequestFactory) Class.forName(str + ".MidRequestFactory").newInstance();
                factories.put(str, factory);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                Log.e("RequestFactoryProducer", "创建MidAbstractRequestFactory<" + str + ".MidRequestFactory>失败," + e.toString());
            } catch (ClassNotFoundException e2) {
                Log.e("RequestFactoryProducer", "创建MidAbstractRequestFactory<" + str + ".MidRequestFactory>失败," + e2.toString());
            }
        }
        return factory;
    }
}
