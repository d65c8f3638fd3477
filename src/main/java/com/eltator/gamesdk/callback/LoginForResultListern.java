/*
 * Login outcome callback: an error code with a message, or the parsed GetTokenResult.
 */
package com.eltator.gamesdk.callback;

import com.eltator.game.sdk.verify.GetTokenResult;

public interface LoginForResultListern {
    void onError(int code, String msg);

    void onSucceed(GetTokenResult result);
}
