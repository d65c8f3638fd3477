/*
 * Defines the shared lifecycle for a channel SDK: subclasses supply getParams, init, login,
 * logout, pay and exit, and public wrappers call them while tracking progress in an SDKState
 * value. initSDK reads parameters and starts init. loginSDK defers itself until the subclass
 * reports initSucc, then checks the network and moves to StateLogin. Subclasses report outcomes
 * through the protected succ/fail helpers, which update state and forward numeric result codes to
 * TWSDK.onResult. getThirdLoginParam builds the JSON login payload handed back to the host.
 */
package com.eltator.sdk.channel;

import android.app.Activity;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.TWSDKTools;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.statistics.util.Util;

import org.json.JSONObject;

public abstract class BaseChannelSdk {
    /**
     * Declaration order matters: isInited and isLogined compare ordinals, so each later constant
     * counts as having passed every earlier stage.
     */
    protected enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined
    }

    protected SDKState state = SDKState.StateDefault;
    protected Activity activity = TWSDK.getInstance().getContext();
    /**
     * Set when loginSDK is called before init succeeds, so that initSucc can replay the login
     * once.
     */
    private boolean loginAfterInit;


    protected abstract void exit();

    protected abstract void getParams(TWSDKParams twsdkParams);

    protected abstract void init();

    protected abstract void login();

    protected abstract void logout();

    protected abstract void pay(TWPayParams twpayParams);

    private void parseSDKParams(TWSDKParams twsdkParams) {
        Log.i("gamesdk", "f get params");
        getParams(twsdkParams);
    }

    /**
     * Parameters are read before init so the subclass's init can use them. If a login was
     * requested earlier and init has not reported success yet, loginSDK only keeps the flag set,
     * because state is already StateIniting.
     */
    public void initSDK(TWSDKParams twsdkParams) {
        parseSDKParams(twsdkParams);
        Log.i("gamesdk", "f init sdk");
        state = SDKState.StateIniting;
        init();
        if (loginAfterInit) {
            loginSDK();
        }
    }

    public void loginSDK() {
        Log.i("gamesdk", "f login sdk");
        // Before init succeeds, the request is remembered, and init starts only if it is not
        // already running, so repeated calls do not start init twice.
        if (!isInited()) {
            loginAfterInit = true;
            if (state != SDKState.StateIniting) {
                state = SDKState.StateIniting;
                init();
            }
            return;
        }
        // With no network the call returns silently: state is unchanged and no failure result is
        // reported.
        if (!TWSDKTools.isNetworkAvailable(TWSDK.getInstance().getContext())) {
            return;
        }
        state = SDKState.StateLogin;
        login();

    }

    public void logoutSDK() {
        Log.i("gamesdk", "f logout sdk");
        logout();
    }

    public void paySDK(TWPayParams twpayParams) {
        Log.i("gamesdk", "f pay sdk");
        pay(twpayParams);
    }

    private boolean isInited() {
        // Example: StateLogin has ordinal 3 and StateInited has 2, so a login in progress still
        // counts as inited.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    protected void logoutSucc() {
        TWSDK.getInstance().onResult(8, "logout success");
    }

    protected void initSucc() {
        state = SDKState.StateInited;
        TWSDK.getInstance().onResult(1, "init success");
        Log.i("gamesdk", "init success");
        // The flag is cleared before calling loginSDK, which now passes the inited check and calls
        // the subclass login.
        if (loginAfterInit) {
            loginAfterInit = false;
            loginSDK();
        }
    }

    protected void initFail() {
        // Going back to StateDefault lets a later loginSDK start init again.
        state = SDKState.StateDefault;
        TWSDK.getInstance().onResult(2, "init fail");
        Log.i("gamesdk", "init fail");
    }

    protected void paySucc() {
        TWSDK.getInstance().onResult(10, "pay success");
    }

    protected void payFail() {
        TWSDK.getInstance().onResult(11, "pay fail");
    }

    protected void payCancel() {
        TWSDK.getInstance().onResult(33, "pay cancel");
    }

    protected void loginSucc() {
        state = SDKState.StateLogined;
    }

    protected void loginFail() {
        // Drops back to StateInited so that a retried loginSDK skips init and goes straight to
        // login.
        state = SDKState.StateInited;
        TWSDK.getInstance().onResult(5, "login fail");
    }

    protected void exitSucc() {
        TWSDK.getInstance().onResult(34, "exit success");
    }


    /**
     * Exceptions while filling the object are only printed; the possibly partial JSON string is
     * still returned.
     */
    protected String getThirdLoginParam(String openid, String accessToken) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("openid", openid);//openid
            ext.put("access_token", accessToken);  //accesstoken
            ext.put("uuid", Util.getDeviceParams(TWSDK.getInstance().getContext()));  //设备唯一标识
            ext.put("agent_id", CommonFunctionUtils.getAgentId(TWSDK.getInstance().getContext()));//agent_id
            ext.put("site_id", CommonFunctionUtils.getSiteId(TWSDK.getInstance().getContext()));  //siteid
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

}
