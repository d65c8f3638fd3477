/*
 * Delegates to TwConnectSDK.isEltator, which defaults to false.
 */
package com.eltator.gamesdk.manager;

import com.eltator.game.sdk.connect.TwConnectSDK;

public class ChannelControlManager {
    public static boolean isEltator() {
        return TwConnectSDK.isEltator();
    }
}
