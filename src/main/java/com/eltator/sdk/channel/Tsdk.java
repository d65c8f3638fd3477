/*
 * Adapts the GSCPubCommon channel SDK to BaseChannelSdk as a singleton. getParams stores merchant,
 * app, server and key values. init passes these to the channel SDK and registers exit, lifecycle
 * and account-invalid listeners. login turns the channel's uid and token into the shared login
 * payload and starts the heartbeat. pay first posts the order to a signing server and starts the
 * channel payment only with a returned order_sign. uid, username and the notifyZone flag are
 * shared by login, submitExtraData and bilibiliPay, so payment relies on an earlier login.
 */
package com.eltator.sdk.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bsgamesdk.android.callbacklistener.AccountCallBackListener;
import com.bsgamesdk.android.callbacklistener.BSGameSdkError;
import com.bsgamesdk.android.callbacklistener.CallbackListener;
import com.bsgamesdk.android.callbacklistener.ExitCallbackListener;
import com.bsgamesdk.android.callbacklistener.InitCallbackListener;
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener;
import com.calvalio.pub.GSCPubCommon;
import com.eltator.game.sdk.TWActivityCallbackAdapter;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.CommomCallBack;
import com.eltator.gamesdk.net.http.TwHttpRequest;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import org.json.JSONObject;

public class Tsdk extends BaseChannelSdk {
    private static Tsdk mInstance;

    /**
     * Filled by getParams and used by init and payment; initSDK calls getParams before init, which
     * keeps that order.
     */
    private String merchant_id;
    private String app_id;
    private String server_id;
    private String app_key;
    private String server_name;
    /**
     * Set on the UI thread after a successful login and read by bilibiliPay, which parses uid as a
     * long.
     */
    private String uid;
    private String username;
    /**
     * Becomes true once submitExtraData handles data type 3, so bilibiliPay skips its own
     * notifyZone call.
     */
    private boolean notifyZone;

    /**
     * Private constructor; getInstance is the only way to obtain the object.
     */
    private Tsdk() {
    }

    public static Tsdk getInstance() {
        if (mInstance == null) {
            mInstance = new Tsdk();
        }

        return mInstance;
    }

    @Override
    public void getParams(TWSDKParams params) {
        merchant_id = params.getString("merchant_id");
        app_id = params.getString("app_id");
        server_id = params.getString("server_id");
        app_key = params.getString("app_key");
        server_name = params.getString("server_name");
        Log.e("gamesdk", "merchant_id = " + merchant_id);
        Log.e("gamesdk", "app_id = " + app_id);
        Log.e("gamesdk", "server_id = " + server_id);
        Log.e("gamesdk", "server_name = " + server_name);
    }

    @Override
    public void init() {
        Log.i("gamesdk", "s init sdk");
        // The init outcome comes back through the listener, which drives the base state through
        // initSucc or initFail.
        GSCPubCommon.getInstance().init(TWSDK.getInstance().getContext(),
                merchant_id,
                app_id,
                server_id,
                app_key,
                new InitCallbackListener() {
                    @Override
                    public void onSuccess() {
                        initSucc();
                    }

                    @Override
                    public void onFailed() {
                        initFail();
                    }
                },
                new ExitCallbackListener() {
                    // When the channel SDK signals exit, the host activity is finished and the
                    // process ends.
                    @Override
                    public void onExit() {
                        TWSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                });

        // Forwards resume, stop and destroy of the host activity to the channel SDK's online,
        // offline and destroy calls.
        TWSDK.getInstance().setActivityCallback(
                new TWActivityCallbackAdapter() {
                    @Override
                    public void onResume() {
                        GSCPubCommon.getInstance().appOnline(TWSDK.getInstance().getContext());
                    }

                    @Override
                    public void onStop() {
                        GSCPubCommon.getInstance().appOffline(TWSDK.getInstance().getContext());
                    }

                    @Override
                    public void onDestroy() {
                        GSCPubCommon.getInstance().appDestroy(TWSDK.getInstance().getContext());
                    }
                });

        // The dropped account is reported to the game through logoutSucc, result code 8, the same
        // as a normal logout.
        GSCPubCommon.getInstance().setAccountListener(new AccountCallBackListener() {
            @Override
            public void onAccountInvalid() {
                //这里是在游戏中掉线的处理地方，需要调用GSCPubCommon.getInstance().stopHeart方法，及游戏自己的退出登录方法
                GSCPubCommon.getInstance().stopHeart(TWSDK.getInstance().getContext());
                logoutSucc();
            }
        });
    }

    @Override
    public void login() {
        Log.i("gamesdk", "s login sdk");
        GSCPubCommon.getInstance().login(new CallbackListener() {
            @Override
            public void onSuccess(final Bundle bundle) {
                // Handling moves to the UI thread before it sets the shared fields and notifies
                // TWSDK.
                TWSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("gamesdk", "bilibili  login success");
                        uid = bundle.getString("uid");
                        username = bundle.getString("username");
                        String access_token = bundle.getString("access_token");
                        // uid becomes the openid field of the payload built by getThirdLoginParam.
                        String results = getThirdLoginParam(uid, access_token);
                        GSCPubCommon.getInstance().getChannelId(TWSDK.getInstance().getContext());
                        // The payload goes to TWSDK with an empty second argument, and then state
                        // becomes StateLogined.
                        TWSDK.getInstance().onLoginResult(results, "");
                        loginSucc();
                        // Real-name status is queried after login. A result only sets the
                        // authentication code; failure and error leave it unchanged.
                        isRealNameAuth();
                        GSCPubCommon.getInstance().startHeart(TWSDK.getInstance().getContext());
                    }
                });
            }

            @Override
            public void onFailed(BSGameSdkError bsGameSdkError) {
                Log.e("gamesdk", "bilibili " + "login fail = "
                        + bsGameSdkError.getErrorCode() + "  "
                        + bsGameSdkError.getErrorMessage());
                // Both failure and error return the base state to StateInited and report code 5.
                loginFail();
            }

            @Override
            public void onError(BSGameSdkError bsGameSdkError) {
                Log.e("gamesdk", "bilibili " + "login error = "
                        + bsGameSdkError.getErrorCode() + "  "
                        + bsGameSdkError.getErrorMessage());
                loginFail();
            }
        });
    }

    private void isRealNameAuth() {
        GSCPubCommon.getInstance().isRealNameAuth(new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Bundle.getBoolean defaults to false, so a missing key maps to code 0 just like
                // an explicit false.
                boolean isRealNameAuth = bundle.getBoolean("isRealNameAuth");
                if (isRealNameAuth) {
                    TwConnectSDK.getInstance().getAuthenticationBean().setCode(1);
                } else {
                    TwConnectSDK.getInstance().getAuthenticationBean().setCode(0);
                }
            }

            @Override
            public void onFailed(BSGameSdkError bsGameSdkError) {

            }

            @Override
            public void onError(BSGameSdkError bsGameSdkError) {

            }
        });

    }


    @Override
    public void pay(final TWPayParams twparams) {
        Log.i("gamesdk", "twparams" + twparams.getPayInfo());
        // The signing URL comes from notifyUrl in the order's extension JSON; bad or missing JSON
        // leaves it empty.
        String url = "";
        try {
            JSONObject extension = new JSONObject(twparams.getExtension());
            url = extension.optString("notifyUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to a fixed signing endpoint when no usable notifyUrl was found.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            url = "http://pay.gamesdk.example/api/sdk_v4/server/bilibili/order_sign.php";
        }
        TwHttpUtils.getInstance().post()
                .url(url)
                .addParams("game_id", TwBaseInfo.gAppId)
                .addParams("site_id", CommonFunctionUtils.getSiteId(TwBaseInfo.gContext))
                .addParams("game_money", String.valueOf(twparams.getCoinNum()))
                .addParams("money", String.valueOf((int) (twparams.getPrice() * 100)))
                .addParams("notify_url", "")
                .addParams("out_trade_no", twparams.getOrderID())
                .build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String result, String requestUrl, TwHttpRequest twHttpRequest) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only state 1 continues to payment. Any other state or an unparsable body
                    // reports payFail, and so does a missing data object, whose null access is
                    // caught below.
                    if (jsonObject.optInt("state") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String order_sign = data.optString("order_sign");
                        bilibiliPay(twparams, order_sign);
                    } else {
                        payFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payFail();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed signing request reports code 11 like any other pay failure.
                payFail();
            }
        });
    }

    private void bilibiliPay(final TWPayParams twparams, String order_sign) {
        Log.e("gamesdk", "bilibili " + "发起支付");
        // Sends zone and role before paying if submitExtraData has not done so. This call does not
        // set the flag, so it repeats on each pay until then.
        if (!notifyZone) {
            GSCPubCommon.getInstance().notifyZone(server_id, server_name, twparams.getRoleId(), twparams.getRoleName());
        }
        // uid must hold a numeric value from the last login or Long.parseLong throws. The price
        // uses the same cents conversion as the signing request, so both amounts match.
        GSCPubCommon.getInstance().pay(Long.parseLong(uid),
                username,
                twparams.getRoleName(),
                server_id,
                (int) (twparams.getPrice() * 100),
                twparams.getCoinNum(),
                twparams.getOrderID(),
                twparams.getProductName(),
                twparams.getProductDesc(),
                twparams.getOrderID(),
                "",
                order_sign,
                new OrderCallbackListener() {
                    @Override
                    public void onSuccess(String outTradeNo, String bsTradeNo) {
                        paySucc();
                    }

                    @Override
                    public void onFailed(String outTradeNo, BSGameSdkError bsGameSdkError) {
                        payFail();
                        Log.e("gamesdk", "bilibili " + "pay fail s = "
                                + outTradeNo + " "
                                + bsGameSdkError.getErrorCode() + "  "
                                + bsGameSdkError.getErrorMessage());
                    }

                    @Override
                    public void onError(String outTradeNo, BSGameSdkError bsGameSdkError) {
                        payFail();
                        Log.e("gamesdk", "bilibili " + "pay error s = " + outTradeNo + " "
                                + bsGameSdkError.getErrorCode() + "  "
                                + bsGameSdkError.getErrorMessage());
                    }
                });
    }

    @Override
    public void logout() {
        Log.i("gamesdk", "s logout sdk");
        // Only success stops the heartbeat and reports logout; failure and error are ignored, so
        // the game gets no result for them.
        GSCPubCommon.getInstance().logout(new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                GSCPubCommon.getInstance().stopHeart(TWSDK.getInstance().getContext());
                logoutSucc();
            }

            @Override
            public void onFailed(BSGameSdkError bsGameSdkError) {

            }

            @Override
            public void onError(BSGameSdkError bsGameSdkError) {

            }

        });
    }

    @Override
    public void exit() {
        Log.i("gamesdk", "exit sdk");
        // Ends the process once the channel SDK reports exit; no exitSucc result is sent.
        GSCPubCommon.getInstance().exit(new ExitCallbackListener() {
            @Override
            public void onExit() {
                System.exit(0);
            }
        });
    }

    public void submitExtraData(TWUserExtraData twextraData) {
        // Data type 3 sends zone and role and marks notifyZone, type 2 reports role creation, and
        // other types are ignored.
        if (twextraData.getDataType() == 3) {
            notifyZone = true;
            GSCPubCommon.getInstance().notifyZone(server_id, server_name,
                    twextraData.getRoleID(), twextraData.getRoleName());
        } else if (twextraData.getDataType() == 2) {
            GSCPubCommon.getInstance().createRole(twextraData.getRoleName(), twextraData.getRoleID());
        }
    }
}
