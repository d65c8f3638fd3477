/* Stand-in for the channel login/pay SDK's callback (outside code, not rebuilt). */
package com.bsgamesdk.android.callbacklistener;

public interface ExitCallbackListener {
    void onExit();
}
