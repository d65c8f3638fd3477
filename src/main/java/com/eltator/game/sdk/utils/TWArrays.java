/*
 * Linear search for an equal string.
 */
package com.eltator.game.sdk.utils;

public class TWArrays {
	public static boolean contain(String[] values, String value) {
		for (String item : values) {
			// A null array or a null element throws NullPointerException.
			if (item.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
