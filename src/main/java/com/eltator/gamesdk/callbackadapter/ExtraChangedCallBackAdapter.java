/*
 * onExtraChanged does nothing unless a subclass overrides it.
 */
package com.eltator.gamesdk.callbackadapter;

import android.os.Bundle;

public class ExtraChangedCallBackAdapter {
    public void onExtraChanged(int extraType, String extraData, Bundle extraHud) {
    }
}
