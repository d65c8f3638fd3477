/*
 * Plugs Tsdk in as the game SDK's pay adapter: each pay request is logged, then handed unchanged
 * to Tsdk's shared instance.
 */
package com.eltator.sdk.channel;

import android.app.Activity;
import android.util.Log;

import com.eltator.game.sdk.TWPayAdapter;
import com.eltator.game.sdk.TWPayParams;

public class TsdkPayAdapter extends TWPayAdapter {

    public TsdkPayAdapter(Activity activity) {
        Log.d("gamesdk", "reflect b constronter p");
    }

    @Override
    public void pay(TWPayParams params) {
        Log.i("gamesdk", "f pay sdk");
        Tsdk.getInstance().paySDK(params);
    }
}
