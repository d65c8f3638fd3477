/*
 * Game's receiver for SDK result codes and login outcomes.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

public interface TWSDKListener {
	void onResult(int code, String msg);

	void onAuthResult(TwUser user, boolean needLoading);
}
