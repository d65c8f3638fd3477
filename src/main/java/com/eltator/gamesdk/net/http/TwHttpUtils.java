/*
 * Holds, for the whole process, the single OkHttp client (15-second connect and read timeouts) and
 * the server host that request urls are built on. post starts a PostFormBuilder, and the
 * TwHttpRequest it builds later sends through this client.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.game.sdk.TWSDK;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TwHttpUtils {
    private static TwHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private String host;

    public static TwHttpUtils getInstance() {
        if (instance == null) {
            instance = new TwHttpUtils();
        }
        return instance;
    }

    /**
     * SDK服务器地址：备用域名生效后为备用域名，否则为参数api_host
     */
    public String getHost() {
        // The host is used as a prefix with no separator added, so it must end with a slash for
        // paths such as user/getToken/ to join. Calling setHost(null) falls back to api_host.
        return host != null ? host : TWSDK.getInstance().getSDKParams().getString("api_host");
    }

    public void setHost(String host) {
        this.host = host;
    }

    OkHttpClient getClient() {
        return client;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public PostFormBuilder postURL_GETTOKEN() {
        return post().url(getHost() + "user/getToken/");
    }
}
