/*
 * Bridges a cloud-game host and the app over the LP message SDK. init fetches the SDK instance,
 * registers mLpSetMessageHandler and starts the handshake, while pay, customMessage and appDestroy
 * turn calls into JSON commands sent through doYYXSendCommand. Replies arrive in onReceiveMessage,
 * are parsed into JSON and dispatched by their "type" in doYYXResponse, which cancels the matching
 * delayed handler message and forwards the result to the two listeners. The handshake sends
 * "init", then repeats "initLogin" every second on a pool thread until a "login" reply clears
 * isLoop. An "rsa_key" reply sets rsa_key, which then AES-encrypts outgoing data and decrypts
 * custom replies.
 */
package com.vallerex.cloudgame.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.vallerex.cloudgame.message.BaseCloudGameMessageHandler;
import com.vallerex.cloudgame.message.CloudGameMessageListener;
import com.vallerex.cloudgame.message.CloudGamePayMessageListener;
import com.vallerex.cloudgame.message.utils.AESYUtil;
import com.vallerex.cloudgame.message.utils.RSAY;
import com.vallerex.cloudgame.message.utils.RealTimeThreadPool;
import com.cloudgame.lpmessage.LPMessageHandler;
import com.cloudgame.lpmessage.LPMessageInfo;
import com.cloudgame.lpmessage.LPMessageSDK;
import com.cloudgame.lpmessage.LPSendListener;

import org.json.JSONObject;

/**
 * isLoop, rsa_key, both listeners and the delay handler come from BaseCloudGameMessageHandler, and
 * isLoop is shared with the polling thread started in doYYXInitLogic.
 */
public class WeyCloudGameMessageHandler extends BaseCloudGameMessageHandler {
    public static final String TAG = "WeyCloudGameMessageHandler";
    /**
     * Set by init and cleared by appDestroy. Every send dereferences it, so a send while it is
     * null throws and lands in the catch of doYYXSendCommand.
     */
    public LPMessageSDK mLpMessageSDK;

    /**
     * Works on its own SDK instance for this package rather than mLpMessageSDK, so it does not
     * depend on init having run.
     */
    public static boolean isRunningWeCloud(Context context) {
        return LPMessageSDK.getInstance(context,context.getPackageName()).lpIsRunningCloud();
    }

    public WeyCloudGameMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void init(CloudGameMessageListener cloudGameMessageListener) {
        super.init(cloudGameMessageListener);
        report(0,TAG + " : init start");
        // A repeated init disconnects the previous connection before a new instance is fetched.
        if (mLpMessageSDK != null) {
            mLpMessageSDK.lpDisconnect();
            mLpMessageSDK = null;
        }
        mLpMessageSDK = LPMessageSDK.getInstance(mContext,mContext.getPackageName());
        if (mLpMessageSDK == null) {
            report(-1,TAG + " : MessageSDK = null");
            if (mCloudGameMessageListener != null) {
                mCloudGameMessageListener.sdkInit(-1, "message server start failure");
            }
        } else {
            report(0, TAG + " : message server start success");
            // The handshake starts before sdkInit is reported to the listener and before the
            // message handler is registered below.
            doYYXInitLogic();
            if (mCloudGameMessageListener != null) {
                mCloudGameMessageListener.sdkInit(0, "message server start success");
            }
        }
        // Registers the receiver that feeds doYYXResponse. It is skipped when getInstance returned
        // null.
        if (mLpMessageSDK != null) {
            mLpMessageSDK.lpSetMessageHandler(mLpSetMessageHandler);
        }
        report(0,TAG + " : init end");
    }

    @Override
    public void pay(String data, String payType, CloudGamePayMessageListener cloudGamePayMessageListener) {
        super.pay(data, payType, cloudGamePayMessageListener);
        report(0,TAG + " : pay start");
        // A non-null payType routes this through the default branch, which adds pay_type and arms
        // delayed messages 1111 and 1112.
        doYYXSendCommand("pay", data, payType);
        report(0,TAG + " : pay end");
    }

    @Override
    public void customMessage(String data) {
        report(0,TAG + " : customMessage start");
        // A null payType means no pay_type field and no delayed messages. A send failure reaches
        // the listener as messageCustom(-1).
        doYYXSendCommand("custom", data, null);
        report(0,TAG + " : customMessage end");
    }

    @Override
    public void appDestroy() {
        // The initLogin poll stops with the app.
        isLoop = false;
        // Destroy is sent while the connection is still open. If mLpMessageSDK is already null,
        // the send throws and is only reported, because the send catch has no Destroy case.
        doYYXSendCommand("Destroy", null,null);
        report(0,TAG + " : appDestroy start");
        try {
            if (mLpMessageSDK == null) {
                report(0,TAG + " : mMessageSDK = null");
                return;
            }
            report(0,TAG + " : mMessageSDK disConnect");
            mLpMessageSDK.lpDisconnect();
            // Nulling the field makes a later init skip its disconnect step.
            mLpMessageSDK = null;
        } catch (Throwable tr) {
            report(-1,TAG + " : appDestroy catch : " + tr.getMessage());
        }
        report(0,TAG + " : appDestroy end");
    }

    @Override
    public void doYYXInitLogic() {
        report(0,TAG + " : doYYXInitLogic start");
        // Sending "init" also arms delayed message 2110 for 5 s, which only an "rsa_key" reply
        // removes.
        doYYXSendCommand("init",null,null);
        // A poll that still runs is kept, not started twice.
        boolean polling = isLoop;
        // isLoop is set before the runnable is posted, so the loop's first check already sees
        // true.
        isLoop = true;
        // Keep requesting login once per second until the server answers with "login"
        if (!polling) RealTimeThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The "login" response or appDestroy clears isLoop. An interrupt is swallowed, and
                // sending continues after it.
                while (isLoop) {
                    // Each pass also posts another 2111 message delayed by 20 s. removeMessages on
                    // login drops all pending copies, so after five passes all five are cleared at
                    // once.
                    doYYXSendCommand("initLogin",null,null);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {}
                }
            }
        });
        report(0,TAG + " : doYYXInitLogic end");
    }

    /**
     * Builds a JSON object whose "type" is the command and sends it. The four fixed types carry
     * only their type, while any other type goes through default with optional encrypted data and
     * pay_type. Any failure, including a null mLpMessageSDK, is caught; only init, initLogin, pay
     * and custom turn it into a -1 callback, and login and Destroy failures are only reported.
     */
    private void doYYXSendCommand(String type, String data, String payType) {
        report(0,TAG + " : doYYXSendCommand start"
                + " type:" + type
                + " data:" + data
                + " payType:" + payType);
        try {
            JSONObject jsonObject = new JSONObject();
            switch (type) {
                case "init":
                    report(0,TAG + " : doYYXSendCommand type : " + "init");
                    jsonObject.put("type", type);
                    // The send result is only logged. Listeners hear nothing from onResult, only
                    // from the catch below or from a later reply.
                    mLpMessageSDK.lpSendMessage(jsonObject.toString(), new LPSendListener() {
                        @Override
                        public void onResult(boolean success, String mid) {
                            report(0,TAG + " : doYYXSendCommand type : " + type + "sendResult " + success + " mid=" + mid);
                        }
                    });
                    // The pending 2110 stays until doYYXResponse handles an "rsa_key" reply.
                    getDelayHandler().sendEmptyMessageDelayed(2110, 5000L);
                    break;
                case "login":
                    report(0,TAG + " : doYYXSendCommand type : " + "login");
                    jsonObject.put("type", type);
                    mLpMessageSDK.lpSendMessage(jsonObject.toString(), new LPSendListener() {
                        @Override
                        public void onResult(boolean success, String mid) {
                            report(0,TAG + " : doYYXSendCommand type : " + type + "sendResult " + success + " mid=" + mid);
                        }
                    });
                    break;
                case "Destroy":
                    report(0,TAG + " : doYYXSendCommand type : " + "Destroy");
                    jsonObject.put("type", type);
                    mLpMessageSDK.lpSendMessage(jsonObject.toString(), new LPSendListener() {
                        @Override
                        public void onResult(boolean success, String mid) {
                            report(0,TAG + " : doYYXSendCommand type : " + type + "sendResult " + success + " mid=" + mid);
                        }
                    });
                    break;
                case "initLogin":
                    report(0,TAG + " : doYYXSendCommand type : " + "initLogin");
                    jsonObject.put("type", type);
                    mLpMessageSDK.lpSendMessage(jsonObject.toString(), new LPSendListener() {
                        @Override
                        public void onResult(boolean success, String mid) {
                            report(0,TAG + " : doYYXSendCommand type : " + type + "sendResult " + success + " mid=" + mid);
                        }
                    });
                    // Cancelled only by a "login" reply, so a 2111 fires 20 s after the last
                    // initLogin pass if no login arrives.
                    getDelayHandler().sendEmptyMessageDelayed(2111, 20000L);
                    break;
                default:
                    report(0,TAG + " : doYYXSendCommand type : default " + type);
                    jsonObject.put("type", type);
                    // Data is attached only when it is non-null and a key exists. Without rsa_key
                    // the data field is left out entirely, so a custom message sent before the
                    // rsa_key reply carries only its type.
                    if (data != null && !TextUtils.isEmpty(rsa_key)) {
                        data = AESYUtil.encryptAES(rsa_key, data);
                        jsonObject.put("data", data);
                    }
                    if (payType != null) {
                        jsonObject.put("pay_type", payType);
                        // 1111 is removed by a "pay" reply and 1112 by a "pay_finish" reply, so
                        // each fires only if its reply never arrives.
                        getDelayHandler().sendEmptyMessageDelayed(1111, 5000L);
                        getDelayHandler().sendEmptyMessageDelayed(1112, YYX_PAY_DELAY_MILLIS);
                    }
                    mLpMessageSDK.lpSendMessage(jsonObject.toString(), new LPSendListener() {
                        @Override
                        public void onResult(boolean success, String mid) {
                            report(0,TAG + " : doYYXSendCommand type : " + type + "sendResult " + success + " mid=" + mid);
                        }
                    });
                    break;
            }
        } catch (Throwable throwable) {
            // Maps the failed command to a listener callback. An "init" failure reaches both
            // listeners with a null key.
            switch (type) {
                case "init":
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(-1, type + "message failure", null);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(-1, type + "message failure", null);
                    }
                    break;
                case "initLogin":
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(-1, type + "message failure",null, null, false);
                    }
                    break;
                case "pay":
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(-1, type + "message failure", null);
                    }
                    break;
                case "custom":
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageCustom(-1, type + "message failure", "");
                    }
                    break;
            }
            report(-1,TAG + " : doYYXSendCommand catch : type " + type + " " + throwable.getMessage());
        }
        report(0,TAG + " : doYYXSendCommand end");
    }

    /**
     * Reads "type" first. If it is missing, serverSendType stays empty, no case matches, and the
     * message produces only log lines.
     */
    private void doYYXResponse(JSONObject value) {
        report(0,TAG + " : doYYXResponse start");
        String serverSendType = "";
        try {
            report(0,TAG + " : doYYXResponse get type");
            serverSendType = value.getString("type");
        } catch (Throwable throwable) {
            report(-1,TAG + " : doYYXResponse get type catch : " + throwable.getMessage());
        }
        String accessKey = "";
        String buvid = "";
        boolean enablePay = false;
        try {
            switch (serverSendType) {
                case "login":
                    report(0,TAG + " : doYYXResponse type : " + "login");
                    // Stops the initLogin loop on the polling thread and cancels every pending
                    // 2111.
                    isLoop = false;
                    if (getDelayHandler().hasMessages(2111)) {
                        getDelayHandler().removeMessages(2111);
                    }
                    // Each login field is read on its own, so one missing key leaves just that
                    // value at its default ("" or false) without failing the login.
                    try {
                        accessKey = value.getString("bilibili_gamecenter_yyx_access_key");
                    } catch (Throwable throwable) {}
                    try {
                        buvid = value.getString("buvid");
                    } catch (Throwable throwable) {}
                    try {
                        // Pay is enabled only when the field equals the string "1"; for example
                        // "0" or "yes" give false.
                        enablePay = TextUtils.equals("1", value.getString("bilibili_gamecenter_yyx_enable_pay"));
                    } catch (Throwable throwable) {}
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(0, "loginCOMMAND_LOGIN message success", accessKey, buvid, enablePay);
                    }
                    // Acknowledges the login by sending "login" back. That send posts no delayed
                    // message.
                    doYYXSendCommand("login", null, null);
                    break;
                case "rsa_key":
                    report(0,TAG + " : doYYXResponse type : " + "rsa_key");
                    getDelayHandler().removeMessages(2110);
                    // getString throws when "data" is missing, which sends messageInit(-1) to both
                    // listeners.
                    String data = value.getString("data");
                    // An empty data keeps the previous rsa_key, and the listeners are still told
                    // success with that value.
                    if (!TextUtils.isEmpty(data)) {
                        // Decrypts the RSA-wrapped key with the private key embedded here. The
                        // result becomes the AES key for data in both directions.
                        rsa_key = RSAY.decryptByPrivateKey(data, RSAY.loadPrivateKey("MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC5u+T+mhnMlUH7ti6Dv0/m0CgOvopssHs1lIfeT5CqVQvOTAkGBjgM5QBZ/Ure96782GRDT8UvXT4ZqL5TJ4b1hOp+stQusbqEBTVv5L1SePZnHT3v7Xnmrmu/WSsNftLZMCI2kq03t1Ewr+31HvNgUoRxJEJe64BItey9mNrnVJyt9sXH4fTuMsMa2DqUXLLL78zX42tWnHJuWG0uFaYFEl6gP+TGd1H1G9Uj/EHGdJrJQtRwLu+432JgojSFsyVjIRZ8f7jamlpfcLh0bB5Ot+qlm4JkzaFOJdQLbTK65ZeqWBEa5XRNBh/tvbh9SwqLIsHquNXD3uiTaEiR9RkJLtIRUFLJeyJHK/Y/EYqAs+B8FSlNr298au/6OyRzZmLgscXwraSChEjaGPB8u+a8ZzsXWcHJqNryJzm9fjm9rOVOFQdLT5VEESkBkM0EF/7VrapumBl+ZpgNSQ/JLJ2cOK0O9dw5mUshYTgqwtoRjwVgI/FKgqKM7gPra0D72s1QDkKXoBkJJwJ6W7LkKQwN5sjJPtbI+Xbp4lz36MxpImWUBhVeS+YJs7AGXmSV9nM1DqXOWTXm4dmabZe8Q+bppvzgYEgRSgpnFKZtVrX0oU2OBZdvPb/nIN79tp4FX4nU963rGs7N4gXNoiekXg3is/Vj286GZdCEcAiYEKYJHNFHvkhe20kLvBXHpHC7PL/DfN37BirlFpb4kRn8D+56WWBqnei/HxtEJ0sPCq2O87OEQ/FDQXmC6FifqlI1+6ajrTE5phEbGpGnRn9urLieE0z9Q75NfVSBLKuVuMYn6qoSqFGT090GHZ3AwmQ9+FiBzgLwy5dfYC7pKRsO7u7v1LVeeMWQwsnybxG+UYTYyHA/iCCwtB97UrKWuKb5FmueGME/6k/jN0LFdYdi1tasYIxdSRNVAX4rT9bfUjnvKYz7eknuYc1LvfhgMsnKBB5Eu+mflOp2LkMgUq37N1rfB9R8of0C0yoQlNhv29IkSbBwC2QER+g+h6PZpsY7eDOUSO2flarlcti8UiMJlW7jAcHAhOR2jhShx8LFO11uPdWa+QpqsOPCTgyEg1Uq4wHRSdknOoKkgPG4DOkxBGmpuIw74spkKu8odn7iTWP0B5fENP2TYi3ebZvEjiM6Rhu9gx+bXCEOTmPLnFTF/0HzSjoxnHrn1gX/F7HQ2OhR2FtRjJnV+CHQUfEaixfcRb80jtcbiXURnF7/xOEu10wWCj564eSPkZA8UBPkBJoPAMBnb5nZfxFqIKClVbRaSU2U3AP1ccJ6s2XOyn5liHoRho6Cyogb5vE8wKkxJh6xdPB0jkBBgAf2T8Be53gPC+NKM+zQNYe8toJ5IZQSZba6CjNe7wIggSoeO7fBz8e+i0kdUGS4eR54YcMKJDIdSKqAFOFmJnMfAJcKSxjj2jv3vM8cS39A9T4YSp8qBA7qX/Ngiw/VA/ypcIpUD3lux3SedbG5MUzDRWiAnGe6Im7CXmZLMBxfr1YzZ9BLf+/ea5D/RsqsMWG5UliK3zG7DXwdwJNhc0LBUK8fsaZBpA7fmXEQjiJBJkK+kT/k"));
                    }
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(0, "rsa_keyCOMMAND_RSA_KEY message success", rsa_key);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(0, "rsa_keyCOMMAND_RSA_KEY message success", rsa_key);
                    }
                    break;
                case "pay":
                    report(0,TAG + " : doYYXResponse type : " + "pay");
                    // Cancels 1111 only. 1112 stays pending until pay_finish arrives.
                    getDelayHandler().removeMessages(1111);
                    String pay_data = value.getString("data");
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(0, "Pay Start", pay_data);
                    }
                    break;
                case "pay_finish":
                    report(0,TAG + " : doYYXResponse type : " + "pay_finish");
                    getDelayHandler().removeMessages(1112);
                    // A missing pay_type throws and reports messagePayFinish(-1) with a null type.
                    String pay_type = value.getString("pay_type"); // yyx 收银台type
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayFinish(0, "Pay Finish", pay_type);
                    }
                    break;
                case "custom":
                    report(0,TAG + " : doYYXResponse type : " + "custom");
                    String custom_data = value.getString("data");
                    // Mirrors the send side: without rsa_key the data is passed on exactly as
                    // received.
                    if (custom_data != null && !TextUtils.isEmpty(rsa_key)) {
                        custom_data = AESYUtil.decryptAES(rsa_key, custom_data);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageCustom(0, "customCOMMAND_CUSTOM message success", custom_data);
                    }
                    break;
            }
        } catch (Throwable throwable) {
            // Any exception inside a case reports -1 to that case's listener. An empty or unknown
            // type reaches no case here either.
            switch (serverSendType) {
                case "login":
                    report(-1,TAG + " : doYYXResponse catch : type " + "login" + throwable.getMessage());
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInitLogin(-1, serverSendType + "message failure", null, null, false);
                    }
                    break;
                case "rsa_key":
                    report(-1,TAG + " : doYYXResponse catch : type " + "rsa_key" + throwable.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(-1, serverSendType + "message failure", null);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(-1, serverSendType + "message failure", null);
                    }
                    break;
                case "pay":
                    report(-1,TAG + " : doYYXResponse catch : type " + "pay" + throwable.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayStart(-1, serverSendType + "message failure", null);
                    }
                    break;
                case "pay_finish":
                    report(-1,TAG + " : doYYXResponse catch : type " + "pay_finish" + throwable.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messagePayFinish(-1, serverSendType  + "message failure", null);
                    }
                    break;
                case "custom":
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageCustom(-1, serverSendType + "message failure", "");
                    }
                    break;
            }
        }
        report(0,TAG + " : doYYXResponse end");
    }

    /**
     * Ignores null messages and empty payloads. A payload that is not a JSON object makes the
     * JSONObject constructor throw, and the error is only reported.
     */
    public LPMessageHandler mLpSetMessageHandler = new LPMessageHandler() {
        @Override
        public void onReceiveMessage(LPMessageInfo messageInfo) {
            if(null==messageInfo){
                return;
            }
            report(0,TAG + " : onReceiveMessage " + messageInfo.getMid());
            try {
                if(!TextUtils.isEmpty(messageInfo.getPayload())){
                    JSONObject jsonObject=new JSONObject(messageInfo.getPayload());
                    doYYXResponse(jsonObject);
                }

            } catch (Throwable tr) {
                report(-1,TAG + " : onReceiveMessage catch : " + tr.getMessage());
            }
        }
    };
}
