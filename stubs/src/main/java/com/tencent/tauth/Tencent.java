/*
 * Stand-in for the QQ sign-in SDK (a sign-in service: outside code, not rebuilt). There is no QQ
 * client here, so login answers onError; the sign-in result comes back as the result Intent of the
 * QQ activity, whose extras ret, openid and access_token onActivityResultData hands to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ not installed", "no QQ client for app " + appId));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return false;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", data.getIntExtra("ret", -1));
            response.put("openid", data.getStringExtra("openid"));
            response.put("access_token", data.getStringExtra("access_token"));
            listener.onComplete(response);
        } catch (Exception e) {
            listener.onError(new UiError(-2, e.getMessage(), String.valueOf(e)));
        }
        return true;
    }
}
