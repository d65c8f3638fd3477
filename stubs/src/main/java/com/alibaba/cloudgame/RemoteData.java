/*
 * Stand-in for the Aliyun cloud-game data channel (outside code, not rebuilt): a loopback. What the
 * game sends is kept in sent for the cloud side; fromCloud hands a payload to the game's listener.
 */
package com.alibaba.cloudgame;

import android.content.Context;

import cloudgame.cloudside.CloudSide;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteData {
    public final List<String> sent = new CopyOnWriteArrayList<>();
    private volatile RemoteDataListener listener;

    public RemoteData(Context context) {
    }

    public boolean isAliCloudGameEnv() {
        return CloudSide.isInCloud();
    }

    public void setRemoteDataListener(RemoteDataListener listener) {
        this.listener = listener;
    }

    public void sendRemoteData(byte[] data) {
        sent.add(new String(data, StandardCharsets.UTF_8));
    }

    public void fromCloud(String payload) {
        RemoteDataListener current = listener;
        if (current != null) {
            current.onRemoteData(payload.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface RemoteDataListener {
        void onRemoteData(byte[] bytes);
    }
}
