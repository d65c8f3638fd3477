/*
 * Stand-in for the WeChat SDK's API (a sign-in service: outside code, not rebuilt). It keeps the
 * registered app id and the last request sent; no WeChat client answers here.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {
    public String registeredAppId;
    public SendAuth.Req lastReq;

    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    public boolean sendReq(SendAuth.Req req) {
        lastReq = req;
        return true;
    }
}
