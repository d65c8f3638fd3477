/*
 * Stand-in for the channel's login/pay SDK (a sign-in and billing service: outside code, not rebuilt).
 * Only the members that Tsdk calls, plus what a caller uses to play the signed-in user:
 * setAccount (the account that login answers with) and invalidateAccount. Every call that
 * changes its state is kept in calls. Init answers on the main thread after the call returns, as
 * a real SDK's start-up does. Pay always answers unpaid.
 */
package com.calvalio.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bsgamesdk.android.callbacklistener.AccountCallBackListener;
import com.bsgamesdk.android.callbacklistener.BSGameSdkError;
import com.bsgamesdk.android.callbacklistener.CallbackListener;
import com.bsgamesdk.android.callbacklistener.ExitCallbackListener;
import com.bsgamesdk.android.callbacklistener.InitCallbackListener;
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class GSCPubCommon {
    private static GSCPubCommon instance;
    public final List<String> calls = new ArrayList<>();
    private Activity activity;
    private AccountCallBackListener accountListener;
    private String uid;
    private String username;
    private String accessToken;
    private boolean realName;
    private boolean paid;

    public static GSCPubCommon getInstance() {
        if (instance == null) {
            instance = new GSCPubCommon();
        }
        return instance;
    }

    public void setAccount(String uid, String username, String accessToken, boolean realName) {
        this.uid = uid;
        this.username = username;
        this.accessToken = accessToken;
        this.realName = realName;
    }

    public void invalidateAccount() {
        uid = null;
        if (accountListener != null) {
            accountListener.onAccountInvalid();
        }
    }

    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey,
                     final InitCallbackListener initListener, ExitCallbackListener exitListener) {
        this.activity = activity;
        calls.add("init:" + merchantId + "," + appId + "," + serverId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onSuccess();
            }
        });
    }

    public void appOnline(Activity activity) {
        calls.add("online");
    }

    public void appOffline(Activity activity) {
        calls.add("offline");
    }

    public void appDestroy(Activity activity) {
        calls.add("destroy");
    }

    public void setAccountListener(AccountCallBackListener listener) {
        this.accountListener = listener;
    }

    public void startHeart(Activity activity) {
        calls.add("startHeart");
    }

    public void stopHeart(Activity activity) {
        calls.add("stopHeart");
    }

    public void login(CallbackListener listener) {
        if (uid == null) {
            listener.onFailed(new BSGameSdkError(-1, "no account signed in"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("username", username);
        bundle.putString("access_token", accessToken);
        listener.onSuccess(bundle);
    }

    public String getChannelId(Activity activity) {
        return "1";
    }

    public void isRealNameAuth(CallbackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRealNameAuth", realName);
        listener.onSuccess(bundle);
    }

    public void notifyZone(String serverId, String serverName, String roleId, String roleName) {
        calls.add("notifyZone:" + serverId + "," + serverName + "," + roleId + "," + roleName);
    }

    public void createRole(String roleName, String roleId) {
        calls.add("createRole:" + roleName + "," + roleId);
    }

    public void pay(long uid, String username, String role, String serverId, int totalFee, int gameMoney,
                    String outTradeNo, String subject, String body, String extensionInfo, String notifyUrl,
                    String orderSign, OrderCallbackListener listener) {
        calls.add("pay:" + outTradeNo + "," + totalFee + "," + orderSign);
        if (paid) {
            listener.onSuccess(outTradeNo, "bs" + outTradeNo);
        } else {
            listener.onFailed(outTradeNo, new BSGameSdkError(-2, "unpaid"));
        }
    }

    public void logout(CallbackListener listener) {
        uid = null;
        listener.onSuccess(new Bundle());
    }

    public void exit(final ExitCallbackListener listener) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
