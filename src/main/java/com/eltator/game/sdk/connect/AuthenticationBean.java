/*
 * Mutable holder of a single int code.
 */
package com.eltator.game.sdk.connect;

/**
 * 实名认证结果：1已实名，0未实名
 */
public class AuthenticationBean {
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
