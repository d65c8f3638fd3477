/*
 * Callbacks for an Application's create, attach-base-context and configuration-change events.
 */
package com.eltator.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface TWApplicationListener {
	void onTwProxyCreate();

	void onTwProxyAttachBaseContext(Context base);

	void onTwProxyConfigurationChanged(Configuration newConfig);
}
