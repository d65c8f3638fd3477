/*
 * Handler bound to the main looper, so every message here is handled on the main thread. It
 * carries two kinds of delayed work, told apart by the message's obj. A shared token object marks
 * a retry of pay reports flagged as failed. Any other obj is a JSON-encoded TWPayParams whose
 * order is checked against host plus "order/check". Both scheduling methods first drop pending
 * messages of their kind, so repeated calls push the work back instead of stacking it.
 */
package com.eltator.game.sdk.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.logreport.LogReportUtils;

import org.json.JSONObject;

/**
 * 主线程上的延时任务：支付订单结果查询、媒体上报失败订单重发
 */
public class TwWorker extends Handler {
	private static final int MSG_REPORT_FAIL_ORDER = 0x7fff0001;
	/**
	 * handleMessage compares against this object by identity; that comparison, not the what value,
	 * picks the report branch.
	 */
	private static final Object REPORT_FAIL_TOKEN = new Object();
	/**
	 * The report retry runs 10 seconds after the last call to queryFailReportOrderInfo.
	 */
	private static final long REPORT_RETRY_DELAY = 10000L;

	public TwWorker() {
		super(Looper.getMainLooper());
	}

	/**
	 * 延时查询订单结果，同一what只保留最新的一次
	 */
	public void checkOrderResult(int what, String payParams, long delay) {
		// Drops every pending message with this what, whatever its obj. For example, calling with
		// delay 3000 at t=0 and again at t=1000 runs a single check at t=4000, using the second
		// payParams.
		removeMessages(what);
		sendMessageDelayed(obtainMessage(what, payParams), delay);
	}

	public void queryFailReportOrderInfo() {
		// Removes only messages matching both this what and the token, so pending order checks
		// stay queued.
		removeMessages(MSG_REPORT_FAIL_ORDER, REPORT_FAIL_TOKEN);
		sendMessageDelayed(obtainMessage(MSG_REPORT_FAIL_ORDER, REPORT_FAIL_TOKEN), REPORT_RETRY_DELAY);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj == REPORT_FAIL_TOKEN) {
			// Re-reports every order the database marks as report-failed, each parsed back into
			// TWPayParams.
			for (Order order : OrderDbUtils.getDefault().queryOrderInfoByReportFail(TWSDK.getInstance().getApplication())) {
				LogReportUtils.getDefault().onPayReport(JsonUtils.fromJson(order.getPayParams(), TWPayParams.class));
			}
		} else {
			// Any other message must carry the JSON String from checkOrderResult, or this cast
			// fails.
			checkOrder((String) msg.obj);
		}
	}

	private void checkOrder(String payParams) {
		// Only orderID is read from the stored params.
		final String orderId = JsonUtils.fromJson(payParams, TWPayParams.class).getOrderID();
		TwHttpUtils.getInstance().post()
				.url(TwHttpUtils.getInstance().getHost() + "order/check")
				.addParams("appID", TwBaseInfo.gAppId)
				.addParams("orderID", orderId)
				.build().execute(new CommomCallBack() {
			@Override
			public void onSucceed(String result, String url, TwHttpRequest request) {
				try {
					JSONObject json = new JSONObject(result);
					// Any state other than 1 is logged, and the local order stays saved.
					if (json.optInt("state") != 1) {
						LogUtil.e("order check " + orderId + " : " + json.optString("msg"));
						return;
					}
					// With state 1 the local order row is deleted before data.status is looked at.
					// It is therefore removed even when the status is not 1, and only status 1
					// sends result 10.
					OrderDbUtils.getDefault().delOrderInfo(TWSDK.getInstance().getApplication(), orderId, 0);
					JSONObject data = json.optJSONObject("data");
					if (data != null && data.optInt("status") == 1) {
						TWSDK.getInstance().onResult(10, "pay success");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// On a request failure the order stays saved.
				LogUtil.e("order check " + orderId + " fail, kept for next login : " + msg);
			}
		});
	}
}
