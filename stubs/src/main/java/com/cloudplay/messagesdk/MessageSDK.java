/*
 * Stand-in for the cloudplay message SDK (outside code, not rebuilt): a loopback connection. What the
 * game sends is kept in sent for the cloud side; fromCloud hands a payload to the game's handler.
 * A disconnected instance refuses to send.
 */
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

import cloudgame.cloudside.CloudSide;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageSDK {
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final AtomicInteger mid = new AtomicInteger();
    private volatile MessageHandler handler;
    private volatile boolean connected = true;

    public static MessageSDK getInstance(String packageName, String accessKeyId) {
        return new MessageSDK();
    }

    public boolean isRunningCloud() {
        return CloudSide.isInCloud();
    }

    public void setMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void sendMessage(String payload, SendListener listener) {
        if (!connected) {
            throw new IllegalStateException("message sdk disconnected");
        }
        sent.add(payload);
        listener.sendResult(true, String.valueOf(mid.incrementAndGet()));
    }

    public void disConnect() {
        connected = false;
        handler = null;
    }

    public void fromCloud(String payload) {
        MessageHandler current = handler;
        if (current != null) {
            current.onReceiveMessage(new MessageInfo(String.valueOf(mid.incrementAndGet()), payload));
        }
    }
}
