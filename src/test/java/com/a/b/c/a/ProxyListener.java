/*
 * Records each application-proxy callback it receives as a word in a shared static list, so tests
 * can check which callbacks arrived and in what order.
 */
package com.a.b.c.a;

import android.content.Context;
import android.content.res.Configuration;

import com.eltator.game.sdk.TWApplicationListener;

import java.util.ArrayList;
import java.util.List;

/** An application listener named ".ProxyListener" in ELTATOR_APPLICATION_PROXY_NAME. */
public class ProxyListener implements TWApplicationListener {
    /**
     * Static and never cleared here, so each test must clear it before relying on its contents.
     */
    public static final List<String> events = new ArrayList<>();

    @Override
    public void onTwProxyCreate() {
        events.add("create");
    }

    @Override
    public void onTwProxyAttachBaseContext(Context base) {
        events.add("attach");
    }

    @Override
    public void onTwProxyConfigurationChanged(Configuration newConfig) {
        events.add("configuration");
    }
}
