/*
 * Bridges a cloud game session to a message channel: it sends JSON commands tagged with a "type"
 * field through MessageSDK and turns incoming JSON payloads into callbacks on the message and pay
 * listeners. init obtains the SDK, sends an init command and starts a background poll that repeats
 * initLogin each second until a login response arrives. The rsa_key response fills the shared
 * rsa_key field, which then serves as the AES key for outgoing pay and custom data and for
 * incoming custom data. Several sends and responses arm or clear delayed messages on the delay
 * handler, and appDestroy stops the poll and disconnects.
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
import com.cloudplay.messagesdk.MessageHandler;
import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.SendListener;
import com.cloudplay.messagesdk.entity.MessageInfo;

import org.json.JSONObject;

/**
 * Overrides the base handler's hooks and relies on fields it does not declare itself: isLoop,
 * rsa_key, mContext and the two listeners.
 */
public class HmyCloudGameMessageHandler extends BaseCloudGameMessageHandler {

    /**
     * Static so isRunningHmyCloud, which has no instance, uses the same key; each instance's
     * setAccessKeyId overwrites it for all instances. The initial literal is used until
     * setAccessKeyId runs.
     */
    public static String mAccessKeyId = "YOUR_ACCESS_KEY_ID";
    /**
     * Replaced on each init and null until init runs, yet every send dereferences it.
     */
    public MessageSDK mMessageSDK;
    public String TAG = "HmyCloudGameMessageHandler";

    public HmyCloudGameMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void setAccessKeyId(String accessKeyId) {
        super.setAccessKeyId(accessKeyId);
        // Also writes the static copy, so later init and isRunningHmyCloud calls pick up the new
        // key.
        HmyCloudGameMessageHandler.mAccessKeyId = accessKeyId;
    }

    public static boolean isRunningHmyCloud(Context context){
        // Uses the package name and whatever key is current in the static field; no instance's
        // mMessageSDK is touched.
        MessageSDK messageSDK = MessageSDK.getInstance(context.getPackageName(),mAccessKeyId);
        return messageSDK.isRunningCloud();
    }

    /**
     * Attached to the SDK at the end of init; each received payload is parsed as JSON and
     * dispatched by its "type" field in doYYXResponse.
     */
    public MessageHandler mMessageHandler = new MessageHandler() {
        @Override
        public void onReceiveMessage(MessageInfo messageInfo) {
            if(messageInfo == null){
                return;
            }
            report(0, TAG + " : onReceiveMessage " + messageInfo.getMid());
            try {
                // A null or empty payload is dropped after the receipt is logged.
                if(!TextUtils.isEmpty(messageInfo.getPayload())){
                    JSONObject object = new JSONObject(messageInfo.getPayload());
                    doYYXResponse(object);
                }
            }catch (Throwable t) {
                // Any throwable, such as a payload that is not valid JSON, is only reported with
                // code -1; no listener is called from here.
                report(-1, TAG + " : onReceiveMessage catch : " + t.getMessage());
            }
           }
    };



    @Override
    public void init(CloudGameMessageListener listener) {
        super.init(listener);
        report(0, TAG + " : init start");
        // A second init disconnects the previous SDK before a new instance is fetched.
        if(mMessageSDK != null){
            mMessageSDK.disConnect();
            mMessageSDK = null;
        }
        mMessageSDK = MessageSDK.getInstance(mContext.getPackageName(), mAccessKeyId);

        // On null the failure goes to sdkInit only; no init command is sent and no poll starts.
        if(mMessageSDK == null){
            report(-1, TAG + " : MessageSDK = null");
            if(mCloudGameMessageListener != null){
                mCloudGameMessageListener.sdkInit(-1,"message server start failure");
            }
        }else{
            report(0, TAG + " : message server start success");
            // The init command and the poll start before sdkInit(0) is delivered and before
            // mMessageHandler is attached below.
            doYYXInitLogic();
            if(mCloudGameMessageListener != null){
                mCloudGameMessageListener.sdkInit(0,"message server start success");
            }
        }
        // Skipped when getInstance returned null, so no handler is attached in that case.
        if(mMessageSDK != null){
            mMessageSDK.setMessageHandler(mMessageHandler);
        }

        report(0, TAG + " : init end");

    }

    @Override
    public void pay(String payload, String payType, CloudGamePayMessageListener payMessageListener) {
        // The base call runs first with the same arguments, before any command is sent.
        super.pay(payload, payType, payMessageListener);
        report(0, TAG + " : pay start");
        // "pay" has no named case in doYYXSendCommand, so it takes the default branch: payload
        // AES-encrypted under rsa_key when one is known, pay_type added, delayed messages 1111 and
        // 1112 posted. A send failure reaches the pay listener as messagePayStart(-1).
        doYYXSendCommand("pay",payload,payType);
        report(0, TAG + " : pay end");
    }


    @Override
    public void customMessage(String payload) {
        report(0, TAG + " : customMessage start");
        // With payType null the default branch adds no pay_type and posts no delayed messages;
        // only the payload goes out, encrypted when rsa_key is set.
        doYYXSendCommand("custom",payload,null);
        report(0, TAG + " : customMessage end");
    }

    @Override
    public void appDestroy() {
        // The initLogin poll stops with the app.
        isLoop = false;
        // Sent before the null check below; if mMessageSDK is null the send throws inside
        // doYYXSendCommand, where "Destroy" has no catch case, so it is only reported.
        doYYXSendCommand("Destroy",null,null);
        report(0, TAG + " : appDestroy start");
        try {
            if(mMessageSDK == null){
                report(0, TAG + " : mMessageSDK = null");
                return;
            }
            report(0, TAG + " : mMessageSDK disConnect");
            // Inside the try, so a throw from disConnect is reported with -1 and the end report
            // still runs.
            mMessageSDK.disConnect();
        }catch (Throwable t){
            report(-1, TAG + " : appDestroy catch : "+t.getMessage());
        }
        report(0, TAG + " : appDestroy end");
    }

    @Override
    public void doYYXInitLogic() {
        report(0, TAG + " : doYYXInitLogic start");

        // Sent once per doYYXInitLogic call; its send also posts delayed message 2110, which the
        // rsa_key response removes.
        doYYXSendCommand("init",null,null);

        // The flag must be true before the task starts, or the loop exits at once. A "login"
        // response or appDestroy clears it. A poll that still runs is kept, not started twice.
        boolean polling = isLoop;
        isLoop = true;
        // Poll initLogin until a login response stops the loop
        if (!polling) RealTimeThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Checked only between iterations, so clearing it ends the loop after the current
                // one-second sleep, with no further send.
                while(isLoop){
                    // Each send posts another delayed message 2111 due 20 seconds later, and the
                    // queue keeps them all: after five polls five are pending, due about 20, 21,
                    // 22, 23 and 24 seconds after the first; the login response removes every
                    // pending 2111 at once.
                    doYYXSendCommand("initLogin",null,null);
                    //Sleep
                    try {
                        // An interrupt only cuts the sleep short; it is swallowed and the loop
                        // goes on while isLoop stays true.
                        Thread.sleep(1000L);
                    }catch (InterruptedException interruptedException){
                    }
                }
            }
        });

        report(0, TAG + " : doYYXInitLogic end");

    }

    /**
     * Builds a JSON object with "type" and sends it; only the default branch, reached by pay,
     * custom and any other unlisted type, adds "data" or "pay_type", so payLoad and payType are
     * ignored for the four named types. On any throwable, including a null mMessageSDK, the catch
     * below tells the listener matching the type and reports the error.
     */
    private void doYYXSendCommand(String type,String payLoad,String payType){
        report(0, TAG + " : doYYXSendCommand start type:"+type+" payType:"+payType);
        try {
            JSONObject sendCommandJSONObject = new JSONObject();
            switch (type){
                case "init":
                    report(0, TAG + " : doYYXSendCommand type : init");
                    sendCommandJSONObject.put("type",type);
                    // The listener only logs the outcome; a false success triggers no callback or
                    // retry.
                    mMessageSDK.sendMessage(sendCommandJSONObject.toString(), new SendListener() {
                        @Override
                        public void sendResult(boolean success, String mid) {
                            report(0, TAG + " : doYYXSendCommand type : "+type+"sendResult "+success+" mid="+mid);
                        }
                    });
                    //人为加超时
                    getDelayHandler().sendEmptyMessageDelayed(2110, 5000L);
                    break;
                case "initLogin":
                    report(0, TAG + " : doYYXSendCommand type : initLogin");
                    sendCommandJSONObject.put("type",type);
                    mMessageSDK.sendMessage(sendCommandJSONObject.toString(), new SendListener() {
                        @Override
                        public void sendResult(boolean success, String mid) {
                            report(0, TAG + " : doYYXSendCommand type : "+type+"sendResult "+success+" mid="+mid);
                        }
                    });
                    //人为加超时
                    getDelayHandler().sendEmptyMessageDelayed(2111, 20000L);
                    break;
                case "login":
                    report(0, TAG + " : doYYXSendCommand type : login");
                    sendCommandJSONObject.put("type",type);
                    mMessageSDK.sendMessage(sendCommandJSONObject.toString(), new SendListener() {
                        @Override
                        public void sendResult(boolean success, String mid) {
                            report(0, TAG + " : doYYXSendCommand type : "+type+"sendResult "+success+" mid="+mid);
                        }
                    });
                    break;
                case "Destroy":
                    report(0, TAG + " : doYYXSendCommand type : Destroy");
                    sendCommandJSONObject.put("type",type);
                    mMessageSDK.sendMessage(sendCommandJSONObject.toString(), new SendListener() {
                        @Override
                        public void sendResult(boolean success, String mid) {
                            report(0, TAG + " : doYYXSendCommand type : "+type+"sendResult "+success+" mid="+mid);
                        }
                    });
                    break;
                default:
                    report(0, TAG + " : doYYXSendCommand type : default "+type);
                    sendCommandJSONObject.put("type",type);

                    // Without a non-empty rsa_key the "data" field is left out entirely, so a
                    // payload sent before the rsa_key response goes out without its data.
                    if(payLoad != null && !TextUtils.isEmpty(rsa_key)){
                        sendCommandJSONObject.put("data", AESYUtil.encryptAES(rsa_key,payLoad));
                    }
                    // Both delayed messages are posted before the send, so they stay queued even
                    // if sendMessage throws. The pay response removes 1111 and the pay_finish
                    // response removes 1112.
                    if(payType != null){
                        sendCommandJSONObject.put("pay_type",payType);
                        //人为加超时
                        getDelayHandler().sendEmptyMessageDelayed(1111, 5000L);
                        //人为加超时 兜底 如果pay_finish 命令没返回
                        getDelayHandler().sendEmptyMessageDelayed(1112, BaseCloudGameMessageHandler.YYX_PAY_DELAY_MILLIS);
                    }
                    mMessageSDK.sendMessage(sendCommandJSONObject.toString(), new SendListener() {
                        @Override
                        public void sendResult(boolean success, String mid) {
                            report(0, TAG + " : doYYXSendCommand type : "+type+"sendResult "+success+" mid="+mid);
                        }
                    });
                    break;
            }
        } catch (Throwable t) {
            // Only init, initLogin, custom and pay map to listener callbacks; a failure for login,
            // Destroy or any other type is just reported below.
            switch (type){
                case "init":
                    if(mCloudGamePayMessageListener!=null){
                        mCloudGamePayMessageListener.messageInit(-1,"initmessage failure",null);
                    }
                    if(mCloudGameMessageListener!=null){
                        mCloudGameMessageListener.messageInit(-1,"initmessage failure",null);
                    }
                    break;
                case "initLogin":
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageInitLogin(-1,"initLoginmessage failure",null,null,false);
                    }
                    break;
                case "custom":
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageCustom(-1,"custommessage failure","");
                    }
                    break;
                case "pay":
                    if(mCloudGamePayMessageListener != null){
                        mCloudGamePayMessageListener.messagePayStart(-1,"paymessage failure",null);
                    }
                    break;
            }
            report(-1, TAG + " : doYYXSendCommand catch : type "+type +" "+t.getMessage());
        }

        report(0, TAG + " : doYYXSendCommand end");
    }

    /**
     * Each case reads its fields with getString, which throws when a field is missing; the throw
     * lands in the outer catch, which gives the listener for the same type a -1 result.
     */
    private void doYYXResponse(JSONObject jsonObject){
        report(0, TAG + " : doYYXResponse start");
        // Stays empty when "type" is missing, so the switch below matches no case and the message
        // is ignored apart from the logs.
        String responseType="";
        try {
            report(0, TAG + " : doYYXResponse get type");
            responseType=jsonObject.getString("type");
        }catch (Throwable t){
            report(-1, TAG + " : doYYXResponse get type catch : "+t.getMessage());
        }
        try {
            switch (responseType){
                case "rsa_key":
                    report(0, TAG + " : doYYXResponse type : rsa_key");
                    // Clears the delayed message that the init send posted.
                    getDelayHandler().removeMessages(2110);
                    String data = jsonObject.getString("data");
                    if(!TextUtils.isEmpty(data)){
                        // The RSA-decrypted data becomes rsa_key and is kept for all later AES
                        // encryption and decryption in this handler. If data is empty the field
                        // keeps its previous value, and both listeners below still get code 0 with
                        // that value.
                        rsa_key = RSAY.decryptByPrivateKey(data, RSAY.loadPrivateKey("MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC5u+T+mhnMlUH7ti6Dv0/m0CgOvopssHs1lIfeT5CqVQvOTAkGBjgM5QBZ/Ure96782GRDT8UvXT4ZqL5TJ4b1hOp+stQusbqEBTVv5L1SePZnHT3v7Xnmrmu/WSsNftLZMCI2kq03t1Ewr+31HvNgUoRxJEJe64BItey9mNrnVJyt9sXH4fTuMsMa2DqUXLLL78zX42tWnHJuWG0uFaYFEl6gP+TGd1H1G9Uj/EHGdJrJQtRwLu+432JgojSFsyVjIRZ8f7jamlpfcLh0bB5Ot+qlm4JkzaFOJdQLbTK65ZeqWBEa5XRNBh/tvbh9SwqLIsHquNXD3uiTaEiR9RkJLtIRUFLJeyJHK/Y/EYqAs+B8FSlNr298au/6OyRzZmLgscXwraSChEjaGPB8u+a8ZzsXWcHJqNryJzm9fjm9rOVOFQdLT5VEESkBkM0EF/7VrapumBl+ZpgNSQ/JLJ2cOK0O9dw5mUshYTgqwtoRjwVgI/FKgqKM7gPra0D72s1QDkKXoBkJJwJ6W7LkKQwN5sjJPtbI+Xbp4lz36MxpImWUBhVeS+YJs7AGXmSV9nM1DqXOWTXm4dmabZe8Q+bppvzgYEgRSgpnFKZtVrX0oU2OBZdvPb/nIN79tp4FX4nU963rGs7N4gXNoiekXg3is/Vj286GZdCEcAiYEKYJHNFHvkhe20kLvBXHpHC7PL/DfN37BirlFpb4kRn8D+56WWBqnei/HxtEJ0sPCq2O87OEQ/FDQXmC6FifqlI1+6ajrTE5phEbGpGnRn9urLieE0z9Q75NfVSBLKuVuMYn6qoSqFGT090GHZ3AwmQ9+FiBzgLwy5dfYC7pKRsO7u7v1LVeeMWQwsnybxG+UYTYyHA/iCCwtB97UrKWuKb5FmueGME/6k/jN0LFdYdi1tasYIxdSRNVAX4rT9bfUjnvKYz7eknuYc1LvfhgMsnKBB5Eu+mflOp2LkMgUq37N1rfB9R8of0C0yoQlNhv29IkSbBwC2QER+g+h6PZpsY7eDOUSO2flarlcti8UiMJlW7jAcHAhOR2jhShx8LFO11uPdWa+QpqsOPCTgyEg1Uq4wHRSdknOoKkgPG4DOkxBGmpuIw74spkKu8odn7iTWP0B5fENP2TYi3ebZvEjiM6Rhu9gx+bXCEOTmPLnFTF/0HzSjoxnHrn1gX/F7HQ2OhR2FtRjJnV+CHQUfEaixfcRb80jtcbiXURnF7/xOEu10wWCj564eSPkZA8UBPkBJoPAMBnb5nZfxFqIKClVbRaSU2U3AP1ccJ6s2XOyn5liHoRho6Cyogb5vE8wKkxJh6xdPB0jkBBgAf2T8Be53gPC+NKM+zQNYe8toJ5IZQSZba6CjNe7wIggSoeO7fBz8e+i0kdUGS4eR54YcMKJDIdSKqAFOFmJnMfAJcKSxjj2jv3vM8cS39A9T4YSp8qBA7qX/Ngiw/VA/ypcIpUD3lux3SedbG5MUzDRWiAnGe6Im7CXmZLMBxfr1YzZ9BLf+/ea5D/RsqsMWG5UliK3zG7DXwdwJNhc0LBUK8fsaZBpA7fmXEQjiJBJkK+kT/k"));
                    }
                    // Both listeners receive the same result, the pay listener first.
                    if(mCloudGamePayMessageListener != null){
                        mCloudGamePayMessageListener.messageInit(0,"rsa_keyCOMMAND_RSA_KEY message success",rsa_key);
                    }
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageInit(0,"rsa_keyCOMMAND_RSA_KEY message success",rsa_key);
                    }
                    break;
                case "login":
                    report(0, TAG + " : doYYXResponse type : login");
                    // Ends the initLogin poll; the loop sees the change after its current sleep.
                    isLoop = false;

                    // removeMessages drops every pending 2111, not just one, so polls queued
                    // before this response leave none behind.
                    if(getDelayHandler().hasMessages(2111)){
                        getDelayHandler().removeMessages(2111);
                    }

                    // Each of the three fields is optional: a missing field is swallowed and keeps
                    // its default of "", "" or false.
                    String accessKey = "";
                    try {
                        accessKey = jsonObject.getString("bilibili_gamecenter_yyx_access_key");
                    }catch (Throwable t){
                    }
                    String buvid = "";
                    try {
                        buvid = jsonObject.getString("buvid");
                    }catch (Throwable t){
                    }
                    boolean payable = false;
                    try {
                        String payableStr = jsonObject.getString("bilibili_gamecenter_yyx_enable_pay");
                        // Only the exact string "1" enables pay: "1" gives true, while "0", "true"
                        // or a missing field give false.
                        if(TextUtils.equals("1", payableStr)){
                            payable = true;
                        }
                    }catch (Throwable t){
                    }
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageInitLogin(0,"loginCOMMAND_LOGIN message success",accessKey,buvid,payable);
                    }
                    // The login command goes back only after the listener has been told; a send
                    // failure here is only reported, since login has no catch case in
                    // doYYXSendCommand.
                    doYYXSendCommand("login",null,null);
                    break;
                case "pay":
                    report(0, TAG + " : doYYXResponse type : pay");
                    // Only 1111 is cleared here; 1112 stays pending until pay_finish arrives.
                    getDelayHandler().removeMessages(1111);
                    // A missing data field throws, and the catch turns it into messagePayStart(-1)
                    // rather than a start with null data.
                    String payData = jsonObject.getString("data");
                    if(mCloudGamePayMessageListener != null){
                        mCloudGamePayMessageListener.messagePayStart(0,"Pay Start",payData);
                    }
                    break;
                case "pay_finish":
                    report(0, TAG + " : doYYXResponse type : pay_finish");
                    // Clears the second delayed message armed by the pay send.
                    getDelayHandler().removeMessages(1112);
                    String payType = jsonObject.getString("pay_type");
                    if(mCloudGamePayMessageListener != null){
                        mCloudGamePayMessageListener.messagePayFinish(0,"Pay Finish",payType);
                    }
                    break;
                case "custom":
                    report(0, TAG + " : doYYXResponse type : custom");
                    String customData = jsonObject.getString("data");
                    // Without rsa_key the data reaches the listener as received, not decrypted.
                    if(customData != null && !TextUtils.isEmpty(rsa_key)){
                        customData = AESYUtil.decryptAES(rsa_key,customData);
                    }
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageCustom(0,"customCOMMAND_CUSTOM message success",customData);
                    }
                    break;
            }
        }catch (Throwable t){
            // Switches on the type read above; for an empty type nothing is called, and the custom
            // case calls its listener without a report line.
            switch (responseType) {
                case "rsa_key":
                    report(-1, TAG + " : doYYXResponse catch : type rsa_key"+t.getMessage());
                    if (mCloudGamePayMessageListener != null) {
                        mCloudGamePayMessageListener.messageInit(-1, "rsa_keymessage failure", null);
                    }
                    if (mCloudGameMessageListener != null) {
                        mCloudGameMessageListener.messageInit(-1, "rsa_keymessage failure", null);
                    }
                    break;
                case "login":
                    report(-1, TAG + " : doYYXResponse catch : type login"+t.getMessage());
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageInitLogin(-1,"loginmessage failure",null, null, false);
                    }
                    break;
                case "pay":
                    report(-1, TAG + " : doYYXResponse catch : type pay"+t.getMessage());
                    if(mCloudGamePayMessageListener != null){
                        mCloudGamePayMessageListener.messagePayStart(-1,"paymessage failure",null);
                    }
                    break;
                case "pay_finish":
                    report(-1, TAG + " : doYYXResponse catch : type pay_finish"+t.getMessage());
                    if(mCloudGamePayMessageListener != null){
                        mCloudGamePayMessageListener.messagePayFinish(-1,"pay_finishmessage failure",null);
                    }
                    break;
                case "custom":
                    if(mCloudGameMessageListener != null){
                        mCloudGameMessageListener.messageCustom(-1,"custommessage failure","");
                    }
                    break;
                default:
                    break;
            }
        }
        report(0, TAG + " : doYYXResponse end");
    }

}
