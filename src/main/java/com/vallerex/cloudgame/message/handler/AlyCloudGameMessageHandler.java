/*
 * Bridges the game and a cloud-side peer through RemoteData, exchanging small JSON messages whose
 * "type" field selects the action. init opens the channel and routes each incoming payload through
 * doYYXResponse, while doYYXSendCommand builds and sends outgoing messages and arms delayed
 * handler timeouts. Startup sends "init", then polls "initLogin" every second on a pool thread
 * until a "login" reply clears isLoop. The rsa_key reply yields an AES key held in the shared
 * rsa_key field, which later "custom" and "pay" payloads are encrypted with and incoming "custom"
 * data is decrypted with. Results reach the message and pay listeners with code 0 for success and
 * -1 for failure.
 */
package com.vallerex.cloudgame.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.RemoteData;
import com.vallerex.cloudgame.message.BaseCloudGameMessageHandler;
import com.vallerex.cloudgame.message.CloudGameMessageListener;
import com.vallerex.cloudgame.message.CloudGamePayMessageListener;
import com.vallerex.cloudgame.message.utils.AESYUtil;
import com.vallerex.cloudgame.message.utils.RSAY;
import com.vallerex.cloudgame.message.utils.RealTimeThreadPool;

import org.json.JSONObject;

/**
 * AliYun Remote Message Handler
 */
public class AlyCloudGameMessageHandler extends BaseCloudGameMessageHandler {
    /**
     * Prefix of every report line, so log entries can be traced back to this handler.
     */
    public static final String TAG = "AlyCloudGameMessageHand";
    /**
     * The only channel for sending; init replaces it and appDestroy clears it, so sends made at
     * other times go through a null reference and end in doYYXSendCommand's catch.
     */
    public RemoteData mRemoteData;

    public AlyCloudGameMessageHandler(Context context) {
        super(context);
    }

    /**
     * Dispatches one parsed incoming message on its "type" and clears the timeout armed by the
     * matching send. Any throw inside a known branch is turned into a -1 callback for that type.
     */
    private void doYYXResponse(JSONObject message) {
        report(0,  TAG + " : doYYXResponse start");
        // Starts empty so a message without "type" falls to the default branches of both switches
        // and produces no callback.
        String type = "";
        try {
            report(0,  TAG + " : doYYXResponse get type");
            type = message.getString("type");
        } catch (Throwable e) {
            report(-1,  TAG + " : doYYXResponse get type catch : " + e.getMessage());
        }
        try {
            switch (type) {
                case "login": {
                    report(0,  TAG + " : doYYXResponse type : login");
                    // Ends the initLogin poll started in doYYXInitLogic, whose loop checks this
                    // flag before each send.
                    isLoop = false;
                    // Cancels the 20 second initLogin timeout; removeMessages clears every pending
                    // 2111 at once, including those armed by earlier poll rounds.
                    if (getDelayHandler().hasMessages(2111)) {
                        getDelayHandler().removeMessages(2111);
                    }
                    // The login fields are optional, so a missing key, buvid or pay flag leaves
                    // the empty or false default instead of failing the login.
                    String accessKey = "";
                    try {
                        accessKey = message.getString("bilibili_gamecenter_yyx_access_key");
                    } catch (Throwable ignored) {

                    }
                    String buvid = "";
                    try {
                        buvid = message.getString("buvid");
                    } catch (Throwable ignored) {

                    }
                    boolean isEnablePay = false;
                    try {
                        // Only the exact string "1" enables pay; "0" or a missing field gives
                        // false.
                        isEnablePay = TextUtils.equals("1", message.getString("bilibili_gamecenter_yyx_enable_pay"));
                    } catch (Throwable ignored) {

                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(0, "loginCOMMAND_LOGIN message success", accessKey, buvid, isEnablePay);
                    }
                    // Answers the peer with its own "login" message after the listener has been
                    // told.
                    doYYXSendCommand("login", null, null);
                    break;
                }
                case "custom": {
                    report(0,  TAG + " : doYYXResponse type : custom");
                    String data = message.getString("data");
                    // Decrypts only once a key has arrived; before that the raw data string is
                    // passed on unchanged.
                    if (data != null && !TextUtils.isEmpty(rsa_key)) {
                        data = AESYUtil.decryptAES(rsa_key, data);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageCustom(0, "customCOMMAND_CUSTOM message success", data);
                    }
                    break;
                }
                case "rsa_key": { // case key
                    report(0,  TAG + " : doYYXResponse type : rsa_key");
                    // Cancels the 5 second timeout armed when "init" was sent.
                    getDelayHandler().removeMessages(2110);
                    String data = message.getString("data");
                    // Empty data leaves any earlier rsa_key in place, and both listeners are still
                    // told success with that value.
                    if (!TextUtils.isEmpty(data)) {
                        rsa_key = RSAY.decryptByPrivateKey(data, RSAY.loadPrivateKey(
                                "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC5u+T+mhnMlUH7ti6Dv0/m0CgOvopssHs1lIfeT5CqVQvOTAkGBjgM5QBZ/Ure96782GRDT8UvXT4ZqL5TJ4b1hOp+stQusbqEBTVv5L1SePZnHT3v7Xnmrmu/WSsNftLZMCI2kq03t1Ewr+31HvNgUoRxJEJe64BItey9mNrnVJyt9sXH4fTuMsMa2DqUXLLL78zX42tWnHJuWG0uFaYFEl6gP+TGd1H1G9Uj/EHGdJrJQtRwLu+432JgojSFsyVjIRZ8f7jamlpfcLh0bB5Ot+qlm4JkzaFOJdQLbTK65ZeqWBEa5XRNBh/tvbh9SwqLIsHquNXD3uiTaEiR9RkJLtIRUFLJeyJHK/Y/EYqAs+B8FSlNr298au/6OyRzZmLgscXwraSChEjaGPB8u+a8ZzsXWcHJqNryJzm9fjm9rOVOFQdLT5VEESkBkM0EF/7VrapumBl+ZpgNSQ/JLJ2cOK0O9dw5mUshYTgqwtoRjwVgI/FKgqKM7gPra0D72s1QDkKXoBkJJwJ6W7LkKQwN5sjJPtbI+Xbp4lz36MxpImWUBhVeS+YJs7AGXmSV9nM1DqXOWTXm4dmabZe8Q+bppvzgYEgRSgpnFKZtVrX0oU2OBZdvPb/nIN79tp4FX4nU963rGs7N4gXNoiekXg3is/Vj286GZdCEcAiYEKYJHNFHvkhe20kLvBXHpHC7PL/DfN37BirlFpb4kRn8D+56WWBqnei/HxtEJ0sPCq2O87OEQ/FDQXmC6FifqlI1+6ajrTE5phEbGpGnRn9urLieE0z9Q75NfVSBLKuVuMYn6qoSqFGT090GHZ3AwmQ9+FiBzgLwy5dfYC7pKRsO7u7v1LVeeMWQwsnybxG+UYTYyHA/iCCwtB97UrKWuKb5FmueGME/6k/jN0LFdYdi1tasYIxdSRNVAX4rT9bfUjnvKYz7eknuYc1LvfhgMsnKBB5Eu+mflOp2LkMgUq37N1rfB9R8of0C0yoQlNhv29IkSbBwC2QER+g+h6PZpsY7eDOUSO2flarlcti8UiMJlW7jAcHAhOR2jhShx8LFO11uPdWa+QpqsOPCTgyEg1Uq4wHRSdknOoKkgPG4DOkxBGmpuIw74spkKu8odn7iTWP0B5fENP2TYi3ebZvEjiM6Rhu9gx+bXCEOTmPLnFTF/0HzSjoxnHrn1gX/F7HQ2OhR2FtRjJnV+CHQUfEaixfcRb80jtcbiXURnF7/xOEu10wWCj564eSPkZA8UBPkBJoPAMBnb5nZfxFqIKClVbRaSU2U3AP1ccJ6s2XOyn5liHoRho6Cyogb5vE8wKkxJh6xdPB0jkBBgAf2T8Be53gPC+NKM+zQNYe8toJ5IZQSZba6CjNe7wIggSoeO7fBz8e+i0kdUGS4eR54YcMKJDIdSKqAFOFmJnMfAJcKSxjj2jv3vM8cS39A9T4YSp8qBA7qX/Ngiw/VA/ypcIpUD3lux3SedbG5MUzDRWiAnGe6Im7CXmZLMBxfr1YzZ9BLf+/ea5D/RsqsMWG5UliK3zG7DXwdwJNhc0LBUK8fsaZBpA7fmXEQjiJBJkK+kT/k"));
                    }

                    // Both listeners get the same key, so pay and custom traffic can use it.
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(
                                0,
                                "rsa_keyCOMMAND_RSA_KEY message success", rsa_key);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(
                                0,
                                "rsa_keyCOMMAND_RSA_KEY message success", rsa_key);
                    }
                    break;
                }
                case "pay": {
                    report(0,  TAG + " : doYYXResponse type : pay");
                    // Cancels the 5 second timer armed by the pay send.
                    getDelayHandler().removeMessages(1111);
                    String data = message.getString("data");
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(0, "Pay Start", data);
                    }
                    break;
                }
                case "pay_finish": {
                    report(0,  TAG + " : doYYXResponse type : pay_finish");
                    // Cancels the pay-finish timer armed with YYX_PAY_DELAY_MILLIS; the reply's
                    // "pay_type" field, not "data", is forwarded.
                    getDelayHandler().removeMessages(1112);
                    String data = message.getString("pay_type");
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayFinish(0, "Pay Finish", data);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable e) {
            // Reports failure to the listener of whichever type was being handled, with null or
            // empty payloads.
            switch (type) {
                case "login": {
                    report(-1,  TAG + " : doYYXResponse catch : type " + type + e.getMessage());
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(-1, "loginmessage failure", null, null, false);
                    }
                    break;
                }
                case "custom": {
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageCustom(-1, "custommessage failure", "");
                    }
                    break;
                }
                case "rsa_key": { // case key
                    report(-1,  TAG + " : doYYXResponse catch : type " + type + e.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(-1, "rsa_keymessage failure", null);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(-1, "rsa_keymessage failure", null);
                    }
                    break;
                }
                case "pay": {
                    report(-1,  TAG + " : doYYXResponse catch : type " + type + e.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(-1, "paymessage failure", null);
                    }
                    break;
                }
                case "pay_finish": {
                    report(-1,  TAG + " : doYYXResponse catch : type " + type + e.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayFinish(-1, "pay_finishmessage failure", null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        report(0,  TAG + " : doYYXResponse end");
    }

    /**
     * Builds a JSON message with "type" set and sends its bytes through mRemoteData; init,
     * initLogin and pay also arm delayed handler timers.
     */
    private void doYYXSendCommand(String type, String data, String payType) {
        report(0,  TAG + " : doYYXSendCommand start type:" + type + " data:" + data + " payType:" + payType);
        try {
            JSONObject message = new JSONObject();
            switch (type) {
                case "init":
                    report(0,  TAG + " : doYYXSendCommand type : init");
                    message.put("type", type);
                    mRemoteData.sendRemoteData(message.toString().getBytes());
                    // Arms the 5 second key timeout; the rsa_key reply removes it.
                    getDelayHandler().sendEmptyMessageDelayed(2110, 5000L);
                    break;
                case "initLogin":
                    report(0,  TAG + " : doYYXSendCommand type : initLogin");
                    message.put("type", type);
                    mRemoteData.sendRemoteData(message.toString().getBytes());
                    // Each poll round arms another 20 second timeout, so with one round per second
                    // several are pending until a login reply removes them.
                    getDelayHandler().sendEmptyMessageDelayed(2111, 20000L);
                    break;
                case "login":
                    report(0,  TAG + " : doYYXSendCommand type : login");
                    message.put("type", type);
                    mRemoteData.sendRemoteData(message.toString().getBytes());
                    break;
                case "Destroy":
                    report(0,  TAG + " : doYYXSendCommand type : Destroy");
                    message.put("type", type);
                    mRemoteData.sendRemoteData(message.toString().getBytes());
                    break;
                // Covers "custom" and "pay", the types that carry data.
                default:
                    report(0,  TAG + " : doYYXSendCommand type : default " + type);
                    message.put("type", type);
                    if (data != null) {
                        // Without a key, the data is left out entirely rather than sent in plain
                        // form, so the peer gets only the type.
                        if (!TextUtils.isEmpty(rsa_key)) {
                            message.put("data", AESYUtil.encryptAES(rsa_key, data));
                        }
                    }
                    // A non-null payType marks a pay request: it adds "pay_type" and arms timers
                    // 1111 and 1112, which the "pay" and "pay_finish" replies cancel.
                    if (payType != null) {
                        message.put("pay_type", payType);
                        getDelayHandler().sendEmptyMessageDelayed(1111, 5000L);
                        getDelayHandler().sendEmptyMessageDelayed(1112, YYX_PAY_DELAY_MILLIS);
                    }
                    mRemoteData.sendRemoteData(message.toString().getBytes());
                    break;
            }
        } catch (Throwable e) {
            // Maps a failed send to a -1 callback; "login" and "Destroy" failures are only
            // reported.
            switch (type) {
                case "init":
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(-1, "initmessage failure", null);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(-1, "initmessage failure", null);
                    }
                    break;
                case "initLogin":
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(-1, "initLoginmessage failure", null, null, false);
                    }
                    break;
                case "custom":
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageCustom(-1, "custommessage failure", "");
                    }
                    break;
                case "pay":
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(-1, "paymessage failure", null);
                    }
                    break;
                default:
                    break;
            }
            report(-1,  TAG + " : doYYXSendCommand catch : type " + type + " " + e.getMessage());
        }
        report(0,  TAG + " : doYYXSendCommand end");
    }

    /**
     * Builds a fresh RemoteData just to ask whether the app runs in the Alibaba cloud game
     * environment; no listener is attached.
     */
    public static boolean isRunningAlCloud(Context context) {
        RemoteData remoteData = new RemoteData(context);
        return remoteData.isAliCloudGameEnv();
    }

    @Override
    public void appDestroy() {
        // The initLogin poll stops with the app.
        isLoop = false;
        // Sent before the reference is cleared below, because doYYXSendCommand needs mRemoteData
        // to send it.
        doYYXSendCommand("Destroy", null, null);
        report(0,  TAG + " : appDestroy start");
        try {
            if (mRemoteData == null) {
                report(0,  TAG + " : mMessageSDK = null");
                return;
            }
            // Detaching the listener keeps late payloads from reaching doYYXResponse after
            // teardown.
            mRemoteData.setRemoteDataListener(null);
            mRemoteData = null;
        } catch (Throwable e) {
            report(-1,  TAG + " : appDestroy catch : " + e.getMessage());
        }
        report(0,  TAG + " : appDestroy end");
    }

    @Override
    public void customMessage(String msg) {
        report(0,  TAG + " : customMessage start");
        // The text is AES-encrypted in doYYXSendCommand's default branch, or left out if no key
        // has arrived.
        doYYXSendCommand("custom", msg, null);
        report(0,  TAG + " : customMessage end");
    }

    @Override
    public void doYYXInitLogic() {
        report(0,  TAG + " : doYYXInitLogic start");
        // Each call resends "init" and rearms the 5 second key timeout, even when a poll is
        // already running.
        doYYXSendCommand("init", null, null);
        // A poll that still runs is kept, not started twice.
        boolean polling = isLoop;
        isLoop = true;
        if (!polling) RealTimeThreadPool.getInstance().execute(new Runnable() {// keep sending initLogin until the login response stops the loop
            @Override
            public void run() {
                // Rechecks isLoop each round, so a login reply or appDestroy stops the thread
                // within about one second.
                while (isLoop) {
                    doYYXSendCommand("initLogin", null, null);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });
        report(0,  TAG + " : doYYXInitLogic end");
    }

    @Override
    public void init(CloudGameMessageListener messageListener) {
        super.init(messageListener);
        report(0,  TAG + " : init start");
        // Detaches any earlier channel so only one listener feeds doYYXResponse after a repeated
        // init.
        if (mRemoteData != null) {
            mRemoteData.setRemoteDataListener(null);
            mRemoteData = null;
        }
        mRemoteData = new RemoteData(mContext);
        mRemoteData.setRemoteDataListener(new RemoteData.RemoteDataListener() {
            @Override
            public void onRemoteData(byte[] bytes) {
                report(0,  TAG + " : onRemoteData " + bytes);
                if (bytes == null) {
                    return;
                }
                try {
                    // Payloads are decoded as UTF-8 and parsed as a JSON object; empty text is
                    // ignored and parse errors are only reported.
                    String text = new String(bytes, "UTF-8");
                    if (!TextUtils.isEmpty(text)) {
                        JSONObject message = new JSONObject(text);
                        doYYXResponse(message);
                    }
                } catch (Throwable e) {
                    report(-1,  TAG + " : onRemoteData catch : " + e.getMessage());
                }
            }
        });
        report(0,  TAG + " : message server start success");
        // The channel and listener are set up before the init and initLogin sends, so their
        // replies have somewhere to arrive.
        doYYXInitLogic();
        if (mCloudGameMessageListener != null) {
            mCloudGameMessageListener.sdkInit(0, "message server start success");
        }
        report(0,  TAG + " : init end");
    }

    @Override
    public void pay(String payData, String payType, CloudGamePayMessageListener payMessageListener) {
        // Sent as type "pay", which falls to doYYXSendCommand's default branch, where payData is
        // encrypted and payType arms the pay timers.
        super.pay(payData, payType, payMessageListener);
        report(0,  TAG + " : pay start");
        doYYXSendCommand("pay", payData, payType);
        report(0,  TAG + " : pay end");
    }
}
