/*
 * Declares the calls a caller makes to start QQ and WX sign-in and to pass back their results.
 */
package com.eltator.sdk.channel;

import android.app.Activity;
import android.content.Intent;

public interface TencentControlCallBack {
    void initQqAndQxLogin(Activity activity);

    void doWXLogin(Activity activity);

    void toGetWXOpenid(String results);

    void onQQActivityResult(int requestCode, int resultCode, Intent data);
}
