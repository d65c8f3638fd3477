/*
 * Sends analytics events to the SDK server as form POSTs and keeps failed pay reports for
 * resending. event builds the common form: the url from the current host, plus the app id, channel
 * id, device id and package name. Each public method adds its own fields and executes the request.
 * Run initLogReport first; before it, the device id and package name are sent as empty values,
 * because addParams turns null into "".
 */
package com.eltator.logreport;

import android.app.Application;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 日志上报：每个事件一次POST到 api_host + "log/report"
 */
public class LogReportUtils {
    private static LogReportUtils instance;
    private Application application;
    private String deviceId;

    /**
     * Shared by all the plain events: their outcome is only logged, and nothing is retried.
     */
    private static final CommomCallBack LOG_CALLBACK = new CommomCallBack() {
        @Override
        public void onSucceed(String result, String url, TwHttpRequest request) {
            LogUtil.d("log report : " + result);
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtil.e("log report fail " + code + " " + msg);
        }
    };

    public static LogReportUtils getDefault() {
        if (instance == null) {
            instance = new LogReportUtils();
        }
        return instance;
    }

    public void initLogReport(Application application) {
        this.application = application;
        // Computed once here, so every event reuses the same id.
        this.deviceId = Util.getDeviceParams(application);
    }

    private PostFormBuilder event(String event) {
        return TwHttpUtils.getInstance().post()
                .url(TwHttpUtils.getInstance().getHost() + "log/report")
                .addParams("event", event)
                .addParams("appID", TwBaseInfo.gAppId)
                .addParams("channelID", TwBaseInfo.gChannelId)
                .addParams("deviceID", deviceId)
                .addParams("packageName", application == null ? "" : application.getPackageName());
    }

    public void onLoginResult(String username, String uid) {
        event("login").addParams("username", username).addParams("uid", uid).build().execute(LOG_CALLBACK);
    }

    public void onRetainedReport(String username, String uid) {
        event("retained").addParams("username", username).addParams("uid", uid).build().execute(LOG_CALLBACK);
    }

    /**
     * type and code are sent as decimal text; for example, a code of -1 becomes the field value
     * -1.
     */
    public void onLoginErrorReport(int type, int code, String msg, String url, String params) {
        event("login_error").addParams("type", "" + type).addParams("code", "" + code).addParams("msg", msg)
                .addParams("url", url).addParams("params", params).build().execute(LOG_CALLBACK);
    }

    /**
     * 媒体支付上报：失败的订单存入数据库稍后重发，成功后从数据库移除
     */
    public void onPayReport(final TWPayParams payParams) {
        event("pay").addParams("orderID", payParams.getOrderID()).addParams("price", "" + payParams.getPrice())
                .addParams("roleID", payParams.getRoleId()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String result, String url, TwHttpRequest request) {
                try {
                    // Only a JSON body with state 1 counts as delivered. Any other state, a
                    // missing field (optInt gives 0) or text that does not parse falls through to
                    // the fail store below.
                    if (new JSONObject(result).optInt("state") == 1) {
                        TWSDK.getInstance().removeMediaReportOrderInfoToDB(payParams.getOrderID());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TWSDK.getInstance().addMediaReportOrderInfoToDBForFail(payParams);
            }

            @Override
            public void onFailure(int code, String msg) {
                // An HTTP error and a missing response both keep the order for a later resend.
                TWSDK.getInstance().addMediaReportOrderInfoToDBForFail(payParams);
            }
        });
    }
}
