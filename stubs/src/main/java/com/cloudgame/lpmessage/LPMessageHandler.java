/* Stand-in for the LP message SDK's receiver (outside code, not rebuilt). */
package com.cloudgame.lpmessage;

public interface LPMessageHandler {
    void onReceiveMessage(LPMessageInfo messageInfo);
}
