/*
 * Singleton that forwards the game's user calls to the channel's user plugin. init must come
 * first: it fills TwConnectSDK from TWSDK's current context and then creates the plugin named by
 * user_plugin. Until then, or if creation fails, every forwarding call does nothing and isSupport
 * returns false.
 */
package com.eltator.game.sdk.plugin;

import com.eltator.game.sdk.TWPluginFactory;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserAdapter;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;

/**
 * 用户插件，游戏通过它调用渠道的登录、登出、退出和角色上报
 */
public class EltatorUser {
	private static EltatorUser instance;
	private TWUserAdapter userPlugin;

	public static EltatorUser getInstance() {
		if (instance == null) {
			instance = new EltatorUser();
		}
		return instance;
	}

	public void init() {
		// Runs before the plugin is created, so TwBaseInfo is already filled when the plugin's
		// constructor runs.
		TwConnectSDK.getInstance().init(TWSDK.getInstance().getContext());
		userPlugin = (TWUserAdapter) TWPluginFactory.getInstance().initPlugin("user_plugin");
	}

	public void login() {
		if (userPlugin != null) {
			userPlugin.login();
		}
	}

	public void logout() {
		if (userPlugin != null) {
			userPlugin.logout();
		}
	}

	public void exit() {
		if (userPlugin != null) {
			userPlugin.exit();
		}
	}

	public void submitExtraData(TWUserExtraData extraData) {
		if (userPlugin != null) {
			userPlugin.submitExtraData(extraData);
		}
	}

	public boolean isSupport(String method) {
		return userPlugin != null && userPlugin.isSupportMethod(method);
	}
}
