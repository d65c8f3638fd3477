package com.vallerex.cloudgame.message;

/**
 * Messages from the cloud-game platform to the game. code 0 is success, -1 failure or timeout.
 */
public interface CloudGameMessageListener {
    void sdkInit(int code, String msg);

    void messageInit(int code, String msg, String rsaKey);

    void messageInitLogin(int code, String msg, String accessKey, String buvid, boolean enablePay);

    void messageCustom(int code, String msg, String data);
}
