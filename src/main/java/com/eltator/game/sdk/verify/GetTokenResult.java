/*
 * Holds a parsed token response; only data has a getter.
 */
package com.eltator.game.sdk.verify;

/**
 * user/getToken/ 的应答 {"state":1,"msg":"","data":{...}}
 */
public class GetTokenResult {
	private int state;
	private String msg;
	private TwUser data;

	public TwUser getData() {
		return data;
	}
}
