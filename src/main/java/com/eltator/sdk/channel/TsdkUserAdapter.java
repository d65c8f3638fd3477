/*
 * Bridges the host user adapter to the Tsdk singleton. Constructing it starts channel init with
 * the host's SDK params, and login, logout, exit and extra data calls are forwarded to Tsdk.
 * isSupportMethod answers from a comma-separated control-type list read from the context.
 */
package com.eltator.sdk.channel;

import android.app.Activity;
import android.util.Log;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserAdapter;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.utils.TWArrays;
import com.eltator.gamesdk.base.CommonFunctionUtils;

import java.util.ArrayList;

public class TsdkUserAdapter extends TWUserAdapter {

    /**
     * Init starts as soon as the adapter is built, so a login called before initSucc is queued by
     * BaseChannelSdk.
     */
    public TsdkUserAdapter(Activity activity) {
        Log.d("gamesdk", "reflect b constronter u");
        Tsdk.getInstance().initSDK(TWSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        Log.i("gamesdk", "f login sdk");
        Tsdk.getInstance().loginSDK();
    }

    @Override
    public void logout() {
        Log.i("gamesdk", "f logout sdk");
        Tsdk.getInstance().logoutSDK();
    }

    @Override
    public void exit() {
        Log.i("gamesdk", "f exit sdk");
        Tsdk.getInstance().exit();
    }

    @Override
    public void submitExtraData(TWUserExtraData extraData) {
        // The base adapter handles the data first, and then Tsdk sends the channel zone or role
        // calls.
        super.submitExtraData(extraData);
        Tsdk.getInstance().submitExtraData(extraData);
    }

    @Override
    public void startGameCenter(String channelId) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        Log.d("gamesdk", "method : isSupportMethod");
        int i;
        // The list is read and split again on every call; nothing is cached.
        String method = CommonFunctionUtils.getControlType(TWSDK.getInstance().getContext());
        ArrayList<String> arrayList = new ArrayList<>();
        // split the comma separated list of supported methods
        while (method.contains(",")) {
            i = method.indexOf(",");
            String currentMethod = method.substring(0, i);
            method = method.substring(method.indexOf(",") + 1, method.length());
            arrayList.add(currentMethod);
        }
        // The text after the last comma is added too. So "login,pay" gives login and pay, a string
        // with no comma gives one entry, and a trailing comma adds an empty entry.
        arrayList.add(method);
        String[] arrMethods = new String[arrayList.size()];
        for (i = 0; i < arrayList.size(); i++) {
            arrMethods[i] = arrayList.get(i);
            Log.d("gamesdk", "method : " + arrMethods[i]);
        }
        return TWArrays.contain(arrMethods, methodName);
    }
}
