/* Stand-in for the WeChat SDK's auth request (outside code, not rebuilt). */
package com.tencent.mm.opensdk.modelmsg;

public final class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
