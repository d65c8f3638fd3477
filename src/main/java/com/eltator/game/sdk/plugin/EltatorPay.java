/*
 * Singleton front for payments. init creates the pay plugin from the pay_plugin config key. pay
 * saves the order to the local order database as JSON before handing the params to the plugin, so
 * TwWorker can later look it up by order ID.
 */
package com.eltator.game.sdk.plugin;

import com.eltator.game.sdk.TWPayAdapter;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWPluginFactory;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;

/**
 * 支付插件：先把订单记为待查询(0)，下次登录时查询结果，再交给渠道支付
 */
public class EltatorPay {
	private static EltatorPay instance;
	private TWPayAdapter payPlugin;

	public static EltatorPay getInstance() {
		if (instance == null) {
			instance = new EltatorPay();
		}
		return instance;
	}

	public void init() {
		payPlugin = (TWPayAdapter) TWPluginFactory.getInstance().initPlugin("pay_plugin");
	}

	public void pay(TWPayParams params) {
		Order order = new Order();
		order.setOrderId(params.getOrderID());
		order.setPayParams(JsonUtils.toJson(params));
		// Every new order is saved with its report-fail flag at 0.
		order.setIsReportFail(0);
		OrderDbUtils.getDefault().saveOrderInfo(TWSDK.getInstance().getContext(), order);
		// If init was not called or plugin creation failed, payPlugin is null: the order is still
		// saved, but no payment starts and no result is sent here.
		if (payPlugin != null) {
			payPlugin.pay(params);
		}
	}
}
