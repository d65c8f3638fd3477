/*
 * Read-only view over the loaded properties: getString returns the raw value or null.
 */
package com.eltator.game.sdk;

import android.text.TextUtils;

import java.util.Properties;

/**
 * SDK参数，来自assets/eltator_developer_config.properties
 */
public class TWSDKParams {
	private final Properties configs;

	public TWSDKParams(Properties configs) {
		this.configs = configs;
	}

	public String getString(String key) {
		return configs.getProperty(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		// Null or "" returns the default; otherwise the trimmed text is parsed. For example " true
		// " gives true, while "yes" or "  " gives false.
		return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
