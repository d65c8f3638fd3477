/*
 * Forwards three Application callbacks to TWSDK, passing this application along with the
 * callback's own argument.
 */
package com.eltator.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏的Application，在AndroidManifest中声明，启动时交给TWSDK。
 */
public class TWApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		// super runs first, so the base context is attached before TWSDK receives it.
		super.attachBaseContext(base);
		TWSDK.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after attachBaseContext, so TWSDK has already seen the base context.
		TWSDK.getInstance().onAppCreate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TWSDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}
}
