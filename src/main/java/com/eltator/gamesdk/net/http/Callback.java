/*
 * Base for typed HTTP callbacks. Subclasses supply onNext and onError and may override the three
 * hooks, which only log by default. onResponse and onFailure are package-private, so only code in
 * this package drives them.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 按 {"state":int,"msg":String,"data":{...}} 解析应答：state为1时整个应答解析为T交给onNext，
 * 否则依次onErrorReportCode、onFailShowOnUi、onError；没有应答、非2xx或无法解析时onErrorData后onError。
 */
public abstract class Callback<T> {
    /**
     * Code passed on when a response body cannot be parsed.
     */
    private static final int CODE_DATA_ERROR = -2;
    private final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T data);

    protected abstract void onError(int ret, String msg);

    public void onErrorReportCode(int ret_code, String ret_msg) {
        LogUtil.e("request error code " + ret_code + " " + ret_msg);
    }

    public void onFailShowOnUi(int ret, String errorMsg) {
        LogUtil.e("request fail " + ret + " " + errorMsg);
    }

    public void onErrorData(int ret_code, String ret_msg, String url, String parameters) {
        LogUtil.e("request " + url + " " + parameters + " error " + ret_code + " " + ret_msg);
    }

    void onResponse(String body, String url, String parameters) {
        int state;
        String msg;
        T data;
        try {
            JSONObject json = new JSONObject(body);
            state = json.getInt("state");
            msg = json.optString("msg");
            // The whole body is parsed into T, not just its data field, so T must mirror the
            // envelope as GetTokenResult does.
            data = state == 1 ? JsonUtils.fromJson(body, clazz) : null;
        } catch (Exception e) {
            // A body without an integer state, such as "{}", ends here: onErrorData and then
            // onError receive -2 with a "data error : " message.
            onFailure(CODE_DATA_ERROR, "data error : " + e.getMessage(), url, parameters);
            return;
        }
        // The branch sits outside the try, so an exception thrown by onNext or onError is not
        // reported as a data error.
        if (state == 1) {
            onNext(data);
        } else {
            onErrorReportCode(state, msg);
            onFailShowOnUi(state, msg);
            onError(state, msg);
        }
    }

    void onFailure(int code, String msg, String url, String parameters) {
        // onErrorData always runs before onError.
        onErrorData(code, msg, url, parameters);
        onError(code, msg);
    }
}
