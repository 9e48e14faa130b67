/*
 * Process-wide store for a GUID, backed by a SharedPreferences file and fronted by an in-memory
 * map. init must run before the GUID getter or setter, because both read mShared directly.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class XqwCache
{
	private static XqwCache mInstance;
	private static SharedPreferences mShared;
	private static final String FILE_NAME = "_cache";
	public static final String GUID = "_guid";

	// ======= cache =======
	private Map<String, Object> CacheMap = new HashMap();

	public static XqwCache getInstance()
	{

		if (mInstance == null)
		{
			mInstance = new XqwCache();
		}

		return mInstance;
	}

	public void init(Context context)
	{
		synchronized (XqwCache.class)
		{
			mShared = context.getSharedPreferences(FILE_NAME, context.MODE_MULTI_PROCESS);
		}
	}

	public boolean isInit()
	{
		return mShared == null ? false : true;
	}

	// ======= cache =======
	/**
	 * 获取缓存的GUID
	 */
	public String getCacheGuid()
	{
		String oldGUID = "";
		// The map is checked first. A non-empty stored value is copied into it, while an empty
		// result is not cached, so the next call reads the file again.
		if (CacheMap.containsKey(GUID))
		{
			oldGUID = (String) CacheMap.get(GUID);
		}
		else
		{
			oldGUID = mShared.getString(GUID, "");
			if (!oldGUID.isEmpty())
			{
				putCache(GUID, oldGUID);
			}
		}

		return oldGUID;
	}

	/**
	 * 设置缓存的GUID
	 */
	public void setCaheGuid(String guid)
	{
		putCache(GUID, guid);
		// commit writes to the preferences file synchronously on the calling thread.
		mShared.edit().putString(GUID, guid).commit();
	}

	/**
	 * 存储数据
	 */
	private void putCache(String key, Object value)
	{
		CacheMap.put(key, value);
	}
}
