/*
 * Holds one mutable static flag, false at start.
 */
package com.eltator.game.sdk;

public class TWConstants {
	public static boolean ISUPDATA_ACCOUNT = false;
}
