// Stand-in for the repackaged Gson (com.qipa.gson.Gson): hands on to Google's Gson.
package com.qipa.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
