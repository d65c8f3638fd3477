/*
 * Login user carried in GetTokenResult.data. Every field has a getter, and only suc also has a
 * setter.
 */
package com.eltator.game.sdk.verify;

public class TwUser {
	private int userID;
	private String sdkUserID;
	private String username;
	private String token;
	private String extension;
	private boolean suc;

	public int getUserID() {
		return userID;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}

	public String getExtension() {
		return extension;
	}

	public boolean isSuc() {
		return suc;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}
}
