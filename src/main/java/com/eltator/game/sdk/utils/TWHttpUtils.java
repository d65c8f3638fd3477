/*
 * Reads one application meta-data value as text through TWPluginFactory.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.game.sdk.TWPluginFactory;

public class TWHttpUtils {
	/**
	 * meta-data中key的值，没有时返回""
	 */
	public static String getStringFromMateData(Context context, String key) {
		Object value = TWPluginFactory.getInstance().getMetaData(context).get(key);
		// Non-string values are converted, so an integer meta-data value 5 becomes "5".
		return value == null ? "" : String.valueOf(value);
	}
}
