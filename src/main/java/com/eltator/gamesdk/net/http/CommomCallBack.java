/*
 * Receives the outcome of one form POST: either the body text with its url and request, or a
 * failure code with a message.
 */
package com.eltator.gamesdk.net.http;

/**
 * 原始应答回调，在主线程调用。onFailure的code：HTTP状态码，没有应答时为-1
 */
public interface CommomCallBack {
    void onSucceed(String result, String url, TwHttpRequest request);

    void onFailure(int code, String msg);
}
