/*
 * Lazily created singleton that reads SDK configuration. getSDKParams loads the properties file
 * from assets, getMetaData reads the application's meta-data, and initPlugin instantiates the
 * class named under a config key. Each method handles its lookup failure with a fallback, namely
 * empty params, an empty Bundle or a null plugin.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.eltator.gamesdk.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TWPluginFactory {
	private static final String CONFIG_FILE = "eltator_developer_config.properties";
	private static TWPluginFactory instance;

	public static TWPluginFactory getInstance() {
		if (instance == null) {
			instance = new TWPluginFactory();
		}
		return instance;
	}

	public TWSDKParams getSDKParams(Context context) {
		Properties configs = new Properties();
		// Read through a UTF-8 reader so non-ASCII values load intact. A missing or unreadable
		// file only prints a stack trace and leaves the Properties empty, so every getString then
		// returns null.
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			configs.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TWSDKParams(configs);
	}

	/**
	 * Application的meta-data，没有时返回空Bundle
	 */
	public Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; an empty Bundle lets
			// callers call get() without a null check.
			if (info.metaData != null) {
				return info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Bundle();
	}

	/**
	 * 按参数key（user_plugin/pay_plugin）中的类名创建插件，构造参数为当前Activity
	 */
	public Object initPlugin(String key) {
		String className = TWSDK.getInstance().getSDKParams().getString(key);
		try {
			// The class needs a public constructor taking exactly Activity, since getConstructor
			// matches exact parameter types. A missing key, so a null class name, an unknown class
			// or a failing constructor all end in the catch block and return null.
			return Class.forName(className).getConstructor(Activity.class).newInstance(TWSDK.getInstance().getContext());
		} catch (Exception e) {
			LogUtil.e("plugin " + key + " = " + className + " create fail");
			e.printStackTrace();
			return null;
		}
	}
}
