/*
 * The single pay operation a payment plugin implements; EltatorPay calls it.
 */
package com.eltator.game.sdk;

/**
 * 渠道支付插件的基类，由TWPluginFactory按pay_plugin创建
 */
public abstract class TWPayAdapter {
	public abstract void pay(TWPayParams params);
}
