/*
 * Stand-in for the LP message SDK (outside code, not rebuilt): a loopback connection. What the game
 * sends is kept in sent for the cloud side; fromCloud hands a payload to the game's handler.
 * A disconnected instance refuses to send.
 */
package com.cloudgame.lpmessage;

import android.content.Context;

import cloudgame.cloudside.CloudSide;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LPMessageSDK {
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private final AtomicInteger mid = new AtomicInteger();
    private volatile LPMessageHandler handler;
    private volatile boolean connected = true;

    public static LPMessageSDK getInstance(Context context, String packageName) {
        return new LPMessageSDK();
    }

    public boolean lpIsRunningCloud() {
        return CloudSide.isInCloud();
    }

    public void lpSetMessageHandler(LPMessageHandler handler) {
        this.handler = handler;
    }

    public void lpSendMessage(String payload, LPSendListener listener) {
        if (!connected) {
            throw new IllegalStateException("lp message sdk disconnected");
        }
        sent.add(payload);
        listener.onResult(true, String.valueOf(mid.incrementAndGet()));
    }

    public void lpDisconnect() {
        connected = false;
        handler = null;
    }

    public void fromCloud(String payload) {
        LPMessageHandler current = handler;
        if (current != null) {
            current.onReceiveMessage(new LPMessageInfo(String.valueOf(mid.incrementAndGet()), payload));
        }
    }
}
