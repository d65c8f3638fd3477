/*
 * Subclasses must implement login, logout, exit and isSupportMethod; submitExtraData and
 * startGameCenter default to doing nothing.
 */
package com.eltator.game.sdk;

/**
 * 渠道用户插件的基类，由TWPluginFactory按user_plugin创建
 */
public abstract class TWUserAdapter {
	public abstract void login();

	public abstract void logout();

	public abstract void exit();

	public void submitExtraData(TWUserExtraData extraData) {
	}

	public void startGameCenter(String channelId) {
	}

	public abstract boolean isSupportMethod(String methodName);
}
