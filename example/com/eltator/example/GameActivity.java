/*
 * Sample game screen wired to the SDK. onCreate registers a TWSDKListener, initializes TWSDK with
 * this activity and starts login through EltatorUser. A successful auth callback submits the role
 * twice, with data type 2 and then 3, and places one pay order through EltatorPay. Each lifecycle
 * override calls super first and then forwards the same event to TWSDK. The two flags are written
 * only by the listener callbacks and are read by isDone(), which ExampleRunner polls.
 */
package com.eltator.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.verify.TwUser;

/**
 * A game's activity: starts the SDK, logs in, submits its role, pays once and prints every result.
 */
public class GameActivity extends Activity {
    /**
     * Set on any auth answer, including a null user.
     */
    private boolean loginAnswered;
    /**
     * Set only when onResult reports code 10 or 11; TwWorker's order check sends 10 for a paid
     * order.
     */
    private boolean payAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init() and login(), so any result they produce reaches this listener.
        TWSDK.getInstance().setSDKListener(new TWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                System.out.println("[game] result " + code + " : " + msg);
                // Any other code, such as the 1 sent by TwConnectSDK.initBackupDomain, is only
                // printed.
                if (code == 10 || code == 11) {
                    payAnswered = true;
                }
            }

            @Override
            public void onAuthResult(TwUser user, boolean needLoading) {
                loginAnswered = true;
                // On a null user loginAnswered is already true but no pay is placed, so
                // payAnswered stays false and isDone() never turns true.
                if (user == null) {
                    System.out.println("[game] login failed");
                    return;
                }
                System.out.println("[game] logged in, userID = " + user.getUserID() + ", token = " + user.getToken());
                // Both submissions use the same role and are sent in this order before the
                // payment.
                submitRole(2);
                submitRole(3);
                pay();
            }
        });
        // init receives this activity before the onCreate forwarding and before login, which
        // relies on the plugins that init sets up.
        TWSDK.getInstance().init(this);
        TWSDK.getInstance().onCreate(savedInstanceState);
        EltatorUser.getInstance().login();
    }

    private void submitRole(int dataType) {
        TWUserExtraData extraData = new TWUserExtraData();
        extraData.setDataType(dataType);
        extraData.setRoleID("role_1");
        extraData.setRoleName("勇者");
        EltatorUser.getInstance().submitExtraData(extraData);
    }

    private void pay() {
        TWPayParams params = new TWPayParams();
        // Built from the current time in milliseconds, so each run gets a distinct ID unless two
        // pays fall in the same millisecond.
        params.setOrderID("order_" + System.currentTimeMillis());
        params.setPrice(6);
        params.setCoinNum(60);
        params.setRoleId("role_1");
        params.setRoleName("勇者");
        params.setProductName("60钻石");
        params.setProductDesc("60 diamonds");
        params.setExtension("{\"notifyUrl\":\"" + TWSDK.getInstance().getSDKParams().getString("api_host") + "order/sign\"}");
        System.out.println("[game] pay " + params.getPayInfo());
        EltatorPay.getInstance().pay(params);
    }

    public boolean isDone() {
        return loginAnswered && payAnswered;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TWSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TWSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TWSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TWSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TWSDK.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TWSDK.getInstance().onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TWSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TWSDK.getInstance().onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TWSDK.getInstance().onSaveInstanceState(outState);
    }
}
