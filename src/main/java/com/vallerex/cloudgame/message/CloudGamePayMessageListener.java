package com.vallerex.cloudgame.message;

/**
 * Pay messages from the cloud-game platform. code 0 is success, -1 failure or timeout.
 */
public interface CloudGamePayMessageListener {
    void messageInit(int code, String msg, String rsaKey);

    void messagePayStart(int code, String msg, String data);

    void messagePayFinish(int code, String msg, String payType);
}
